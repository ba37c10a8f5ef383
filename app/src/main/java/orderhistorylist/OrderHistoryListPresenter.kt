/*
 * Loads the user's orders on the main scope. When the request succeeds, the server's list is
 * inserted into the local table on the IO dispatcher, and the table is then read whatever the
 * request's outcome. Request and parse failures are only logged, so stored orders still show
 * offline. The grouping is a pure function of orders and venues and lives in the companion.
 */
package orderhistorylist

import com.fasterxml.jackson.core.type.TypeReference
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.DatabaseOrder
import com.nordevio.orderandpay.orderhistory.list.OrderHistoryListFragment.Companion.ViewMode
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryItem
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryMonth
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryYear
import com.nordevio.orderandpay.venues.model.Venue
import extensions.orZero
import json.Mapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.BasePresenter
import network.ApiClient
import okhttp3.Request
import preferences.PreferenceStore
import venues.VenueRepository
import session.AppSession
import settings.NNSettingsUrl
import timber.log.Timber
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The user's orders (the stored `email`): those the server holds (`OrderHistoryURL`) are kept in the
 * `order_history` table, whose orders are listed, by year and month, newest first; [ViewMode.CURRENT_PUB]
 * keeps the selected pub's alone.
 */
class OrderHistoryListPresenter : BasePresenter<OrderHistoryListInterface>(), CoroutineScope by MainScope() {

    /** The orders listed. */
    var orders: List<DatabaseOrder> = emptyList()

    fun getOrderHistory(viewMode: ViewMode) {
        launch {
            // The session's venues are used when present, otherwise they are fetched. With no
            // venues at all, the view is told and the orders are not loaded.
            val venues = AppSession.venues.ifEmpty { VenueRepository.getVenues() }
            if (venues.isEmpty()) return@launch view?.onVenuesEmptyError() ?: Unit
            // A missing email becomes the empty string, which is used both in the URL and in the
            // table query.
            val email = PreferenceStore.getString("email").orEmpty()
            orders = withContext(Dispatchers.IO) {
                val dao = WSDatabase.access.orderHistoryDao()
                try {
                    val url = NNSettingsUrl("OrderHistoryURL").replace("{EMAIL}", URLEncoder.encode(email, "UTF-8"))
                    ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                        // A non-success status is skipped without logging. A body that does not
                        // parse as a list of orders throws into the catch below.
                        if (it.isSuccessful) dao.insert(Mapper.get().readValue(it.body.bytes(), object : TypeReference<List<DatabaseOrder>>() {}))
                    }
                } catch (e: Exception) {
                    Timber.w(e, "order history request failed")
                }
                dao.getOrders(email)
            }.filter { viewMode == ViewMode.ALL || it.venueId == AppSession.selectedPub?.venueId }
            if (orders.isEmpty()) view?.setEmptyLayout() else view?.showOrderHistory(group(orders, venues))
        }
    }

    companion object {
        /** The [orders] by year, then month, each newest first, the newest year open; each order named by its pub. */
        fun group(orders: List<DatabaseOrder>, venues: List<Venue>): List<OrderHistoryYear> {
            val year = SimpleDateFormat("yyyy", Locale.UK)
            val month = SimpleDateFormat("MMMM", Locale.UK)
            // Sorting first and then grouping keeps encounter order, so years, the months within a
            // year and the orders within a month all come out newest first. Timestamps are epoch
            // milliseconds, formatted in the device's time zone with English month names.
            return orders.sortedByDescending { it.timestamp.orZero() }
                .groupBy { year.format(Date(it.timestamp.orZero())) }
                .map { (yearText, yearOrders) ->
                    OrderHistoryYear(yearText, yearOrders.groupBy { month.format(Date(it.timestamp.orZero())) }.map { (monthText, monthOrders) ->
                        OrderHistoryMonth(monthText, monthOrders.map { order ->
                            val venue = venues.find { it.venueId == order.venueId }
                            // An order whose venue is not in the list still gets a row, with an
                            // empty name and address.
                            OrderHistoryItem(venue?.name.orEmpty(), venue?.categoriesAddressFormat().orEmpty(), order.timestamp.orZero())
                        }.toMutableList())
                    }.toMutableList())
                }.also { it.firstOrNull()?.expanded = true }
        }
    }
}
