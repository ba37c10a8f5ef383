package historydetail

import com.nordevio.orderandpay.basket.adapter.BasketCellType
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketCourseViewModel
import com.nordevio.orderandpay.basket.model.OrderedFrom
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.venues.model.Venue
import helpers.BottomSheetHelper
import json.Mapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.BasePresenter
import session.AppSession
import session.ProductRules
import settings.NNSettingsString

/** An order of the `order_history` table: its pub, payment, lines (as basket lines ordered from the history) and total. */
class OrderHistoryDetailsPresenter : BasePresenter<OrderHistoryDetailsView>(), CoroutineScope by MainScope() {

    private var basket = Basket()
    private var items: List<BasketCellType> = emptyList()
    private var venue: Venue? = null

    fun initOrderHistoryDetails(timestamp: Long) {
        launch {
            val order = WSDatabase.access.orderHistoryDao().getOrder(timestamp) ?: return@launch
            basket = Mapper.get().readValue(order.basketProducts, Basket::class.java)
            basket.forEach { it.orderedFrom = OrderedFrom.ORDER_HISTORY }
            items = basket
            venue = AppSession.venues.find { it.venueId == order.venueId }
            view?.apply {
                setToolbarTitle(NNSettingsString("OrderHistoryDetailsToolbarTitle", mapOf("{ORDER_ID}" to order.uniqueRef.toString())))
                setReorderButton()
                setBasketTotal(BottomSheetHelper.getFormattedPrice(order.totalPrice, venue?.currency))
                setOrderHistoryDetailsLayout(order.paymentType)
                setAdapter(items, basket, venue?.currency.orEmpty())
            }
        }
    }

    /** A course header tapped: it opens or closes. */
    fun updateSelectedHeader(position: Int, isExpanded: Boolean) {
        (items.getOrNull(position) as? BasketCourseViewModel)?.isExpanded = !isExpanded
        view?.updateAdapter(items)
    }

    /** The order's lines go into its pub's basket (the pub selected first), where the tables screen's back takes them out again. */
    fun reorder() {
        val venue = venue ?: return
        if (AppSession.selectedPub?.venueId != venue.venueId) AppSession.selectPub(venue)
        ProductRules.currentBasket.addAll(basket.map { it.copy() })
    }
}
