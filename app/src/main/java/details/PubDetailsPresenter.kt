/*
 * Loads a venue's details over HTTP and feeds them to the pub details screen. initPubDetails
 * downloads on the IO dispatcher inside a main scope, and also finds the venue in
 * AppSession.venues. updateVenueInfo then pushes either the pub's or the hotel's data to the view,
 * depending on isHotelSelected. The companion's openingStatus works out whether the venue is open
 * now from weekday times and dated special times, including times that run past midnight. onDetach
 * cancels the scope, which ends any pending download.
 */
package details

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import com.nordevio.orderandpay.venues.model.Facility
import com.nordevio.orderandpay.venues.model.OpeningTime
import com.nordevio.orderandpay.venues.model.SpecialOpeningTime
import com.nordevio.orderandpay.venues.model.Venue
import com.nordevio.orderandpay.venues.model.VenueDetails
import com.nordevio.orderandpay.venues.model.VenueDetailsOpeningTimes
import extensions.then
import helpers.replaceTokens
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.ActivityView
import mvp.BasePresenter
import network.ApiClient
import okhttp3.Request
import preferences.PreferenceStore
import session.AppSession
import settings.NNSettingsString
import settings.NNSettingsUrl
import timber.log.Timber
import utils.LocationHelper
import java.util.Calendar
import java.util.Locale

/** What the pub details screen shows: the pub's tab, or the hotel's when the pub is in one. */
interface PubDetailsView : ActivityView {
    fun resetToolbarTitle(isHotelSelected: Boolean)
    fun setHotelPriceText(hotelPrice: String, hasPromo: Boolean)
    fun setImages(imageUrls: List<String>)
    fun setLocationText(location: String)
    fun setMapFragment(location: Location, venueOpen: Boolean)
    fun setOpeningTimes(openingTimes: List<OpeningTime>, specialOpeningTimes: List<SpecialOpeningTime>, openStatusTitle: String, openStatusSubtitle: String)
    fun setPhoneNumber(number: String)
    fun setPubDetailsInfo(name: String, venueId: String)
    fun setPubHistory(history: String, url: String)
    fun hidePubHistory()
    fun setVenueFacilities(facilities: List<Facility>)
    fun setVenueSelectionButton(listVenue: Venue, hotelUrl: String)
    fun setVenueTabLayout()
    fun setTabPosition(position: Int)
    fun showTabLayout(isHotel: Boolean)
    fun hidePhoneNumber()
}

/**
 * The pub's details (`VenueDetailsURL`, `{VENUEID}` filled in) shown on the pub's tab or, for a pub in a
 * hotel, on the hotel's; the venue itself comes from the session's venues list.
 */
class PubDetailsPresenter : BasePresenter<PubDetailsView>() {
    /**
     * The view reads these fields; updateVenueInfo refreshes all of them except isHotelSelected,
     * which decides the tab shown.
     */
    var isHotelSelected = false
    var overlayMessage = ""
    var fullAddress = ""
    var distanceToPub = ""
    var venueName = ""
    var totalImages = 0

    /**
     * Both are null until the download finishes. details stays null if the download fails.
     */
    private var details: VenueDetails? = null
    private var venue: Venue? = null
    private val scope = MainScope()

    fun initPubDetails(pubId: String) {
        view?.showLoader()
        // The coroutine runs on the main thread; only download switches to IO. After onDetach
        // cancels the scope, further launches do not run.
        scope.launch {
            details = download(pubId)
            // Matches by comparing the venue id as text with pubId.
            venue = AppSession.venues.firstOrNull { it.venueId.toString() == pubId }
            view?.hideLoader()
            // A failed download shows an error snackbar whose action does nothing.
            if (details == null) view?.showSnackbar(NNSettingsString("PubDetailsLoadErrorMessage")) {} else updateVenueInfo()
        }
    }

    private suspend fun download(pubId: String): VenueDetails? = withContext(Dispatchers.IO) {
        try {
            // pubId replaces the `{VENUEID}` token in the configured URL.
            val url = NNSettingsUrl("VenueDetailsURL").replaceTokens(mapOf("{VENUEID}" to pubId))
            // use closes the response, and its body, once it has been read.
            ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                // A non-2xx response gives null, as does any exception caught below.
                if (it.isSuccessful) Mapper.get().readValue(it.body.bytes(), VenueDetails::class.java) else null
            }
        } catch (e: Exception) {
            Timber.w(e, "venue details request failed")
            null
        }
    }

    /** Shows the selected tab's details: the hotel's when [isHotelSelected], else the pub's. */
    fun updateVenueInfo() {
        // Does nothing before details have loaded or while no view is attached.
        val details = details ?: return
        val view = view ?: return
        // The hotel tab applies only when the pub is in a hotel, even if isHotelSelected is set.
        val hotel = isHotelSelected && details.isPubInHotel
        venueName = details.name
        overlayMessage = if (hotel) details.hotelOverlayMessage else details.overlayMessage
        val images = if (hotel) details.hotelImages else details.images
        totalImages = images.size
        val location = Location("").apply { latitude = details.lat; longitude = details.long }
        // Blank parts are dropped. For example, "1 High St", "", "Town", "AB1 2CD" gives "1 High
        // St, Town, AB1 2CD".
        fullAddress = listOf(details.line1, details.line2, details.town, details.postcode).filter { it.isNotBlank() }.joinToString(", ")
        view.showTabLayout(details.isPubInHotel)
        view.resetToolbarTitle(hotel)
        view.setImages(images)
        view.setPubDetailsInfo(details.name, details.venueId.toString())
        val here = LocationHelper.lastLocation
        // Distance is shown only when both the device location and the venue are known.
        venue?.takeIf { here != null }?.let {
            AppSession.updateVenuesDistances(listOf(it), here!!)
            val miles = PreferenceStore.getBoolean("measureInMiles", true)
            // Uses the miles format when the miles preference is set (it defaults to true), and
            // the km format otherwise.
            distanceToPub = it.distanceDisplay(miles, NNSettingsString(miles.then("BrowseAllPubsDistanceFormat") ?: "BrowseAllPubsDistanceFormatKm"))
            view.setLocationText(distanceToPub)
        }
        val status = openingStatus(details.openingTimes, details.specialTimes, Calendar.getInstance())
        view.setMapFragment(location, status.isCurrentlyOpen)
        val telephone = if (hotel) details.hotelTelephone else details.telephone
        // A blank number hides the phone row.
        if (telephone.isBlank()) view.hidePhoneNumber() else view.setPhoneNumber(telephone)
        if (hotel) {
            view.setHotelPriceText(details.hotelPromoText, details.hotelPromoText.isNotBlank())
        } else {
            val title = NNSettingsString(status.isCurrentlyOpen.then("PubDetailsOpenNowText") ?: "PubDetailsClosedNowText")
            // Open: "until" the closing time. Closed but opening later today: "opens at" that
            // time. Otherwise there is no subtitle.
            val subtitle = when {
                status.isCurrentlyOpen -> NNSettingsString("PubDetailsOpenUntilText").replace("{TIME}", status.closeToday)
                status.openToday.isNotEmpty() -> NNSettingsString("PubDetailsOpensAtText").replace("{TIME}", status.openToday)
                else -> ""
            }
            view.setOpeningTimes(details.openingTimes, details.specialTimes, title, subtitle)
        }
        // History shows only on the pub tab, and only if there is text or a link.
        if (!hotel && (details.history.isNotBlank() || details.historyUrl.isNotBlank())) view.setPubHistory(details.history, details.historyUrl)
        else view.hidePubHistory()
        view.setVenueFacilities(if (hotel) details.hotelFacilities else details.facilities)
        venue?.let { view.setVenueSelectionButton(it, details.hotelUrl) }
    }

    /** The order button shows for a pub that takes orders now, and on the hotel's tab for a hotel with a page. */
    fun shouldVenueSelectionButtonShow(): Boolean {
        val details = details ?: return false
        // On the hotel tab, the button needs a hotel page URL. On the pub tab, the venue must be
        // known, take orders, and not be closed, temporarily closed or coming soon.
        return if (isHotelSelected) details.hotelUrl.isNotBlank()
        else venue != null && details.venueCanOrder && !(details.pubIsClosed || details.pubIsTempClosed || details.comingSoon)
    }

    fun onDiallerButtonClick(context: Context) {
        val details = details ?: return
        val number = if (isHotelSelected) details.hotelTelephone else details.telephone
        // Spaces are stripped, so "01234 567890" becomes "tel:01234567890".
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", ""))))
    }

    fun onDirectionsButtonClick(context: Context) {
        val details = details ?: return
        // A geo URI centred on the venue, whose query pins the same point labelled with the
        // venue's name.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${details.lat},${details.long}?q=" + Uri.encode("${details.lat},${details.long}(${details.name})"))))
    }

    override fun onDetach() {
        super.onDetach()
        // Cancelling stops a pending download from reaching a detached view.
        scope.cancel()
    }

    companion object {
        /**
         * Matches "HH:MM - HH:MM" with ":" or "." as the separator and optional spaces around the
         * dash, e.g. "11:00 - 23:30" or "11.00-23.30".
         */
        private val TIMES = Regex("""(\d{1,2})[:.](\d{2})\s*-\s*(\d{1,2})[:.](\d{2})""")

        /** A day's times as minutes of the day, open and close; null when closed or unreadable. */
        private fun minutes(times: String?): Pair<Int, Int>? = times?.let { TIMES.find(it) }?.destructured
            ?.let { (oh, om, ch, cm) -> oh.toInt() * 60 + om.toInt() to ch.toInt() * 60 + cm.toInt() }

        /** The day's times: a special opening time on its date (yyyy-MM-dd), else the weekday's. */
        private fun timesOn(day: Calendar, openingTimes: List<OpeningTime>, specialTimes: List<SpecialOpeningTime>): String? {
            // Calendar.MONTH counts from 0, hence the +1. The date is built in the yyyy-MM-dd form
            // the special dates are compared against.
            val date = String.format(Locale.ROOT, "%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
            // Locale.UK gives English weekday names such as "Monday", which are matched against
            // the labels ignoring case.
            val weekday = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.UK)
            // A special date wins over the weekday entry. If neither matches, the result is null
            // and the day counts as closed.
            return specialTimes.flatMap { it.dates }.firstOrNull { it.date == date }?.times
                ?: openingTimes.firstOrNull { it.label.equals(weekday, ignoreCase = true) }?.times
        }

        /**
         * The % 24 wraps the hours, so 1440 minutes gives "00:00" and 1410 gives "23:30".
         */
        private fun clock(minutes: Int) = String.format(Locale.ROOT, "%02d:%02d", minutes / 60 % 24, minutes % 60)

        /**
         * Open or closed at [now]: open within today's times, or still within yesterday's when they run
         * past midnight. [VenueDetailsOpeningTimes.openToday] is today's opening time while it is still
         * to come, [VenueDetailsOpeningTimes.closeToday] the closing time while open.
         */
        fun openingStatus(openingTimes: List<OpeningTime>, specialTimes: List<SpecialOpeningTime>, now: Calendar): VenueDetailsOpeningTimes {
            // For example, 12:45 is 765 minutes into the day.
            val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
            val today = minutes(timesOn(now, openingTimes, specialTimes))
            // now is cloned so that stepping back a day does not change the caller's Calendar.
            val yesterday = minutes(timesOn((now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }, openingTimes, specialTimes))
            return when {
                // Yesterday's times run past midnight when close is not after open. For example,
                // 18:00-02:00 is (1080, 120); at 01:00 the minute is 60, which is below 120, so
                // the venue is open until "02:00".
                yesterday != null && yesterday.second <= yesterday.first && minute < yesterday.second ->
                    VenueDetailsOpeningTimes(true, "", clock(yesterday.second))
                // For example, 11:00-23:30 is (660, 1410); at 12:00 (720) the venue is open until
                // "23:30". When close is at or before open, every minute from opening onward
                // counts as open, so 00:00-00:00 means open all day.
                today != null && minute >= today.first && (today.second <= today.first || minute < today.second) ->
                    VenueDetailsOpeningTimes(true, "", clock(today.second))
                // Before today's opening the venue is closed, and the opening time is given as
                // "opens at".
                today != null && minute < today.first -> VenueDetailsOpeningTimes(false, clock(today.first), "")
                else -> VenueDetailsOpeningTimes()
            }
        }
    }
}

/** Holds the history's pictures still: the touches go nowhere while the full history shows. */
object PubDetailsTouchListener : View.OnTouchListener {
    /**
     * Returning true consumes every touch, so the view under it gets none.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent?) = true
}
