/*
 * Holds one venue read from JSON through Jackson property names, and implements ClusterItem for
 * map clustering, Parcelable, and SearchViewInterface for search rows. Construction copies
 * lat/long into location and builds searchName by applying refinement entries read from settings
 * to name. Callers must set distanceFromLocationInMeters before distanceDisplay or
 * distanceValueInMiles can report anything but zero. Map snippets and search secondary text both
 * fill address templates that use {LINE1}-style placeholders. The menu-item methods of the
 * interface return fixed defaults.
 */
package com.nordevio.orderandpay.browsevenues.model

import android.graphics.Color
import android.location.Location
import android.os.Parcelable
import app.shared.util.helpers.AppHelper
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.cyrolor.framework.nnsettings.settings.model.Setting
import com.nordevio.orderandpay.search.adapters.SearchViewInterface
import com.nordevio.orderandpay.search.model.SearchRefinement
import settings.SettingsManager
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only the constructor properties, so after unparcelling the body properties are
 * back at their init values and searchName is rebuilt from the settings current at that moment.
 */
@Parcelize
data class ListVenue (
    @JsonProperty(value = "name") val name: String = "",
    @JsonProperty(value = "sortName") val sortName: String = "",
    @JsonProperty(value = "menuLocation") val menuLocation: String? = "",
    @JsonProperty(value = "iOrderId") val iOrderId: Int = 0,
    @JsonProperty(value = "venueId") val venueId: Long = 0,
    @JsonProperty(value = "salesAreaId") val salesAreaId: Int = 0,
    @JsonProperty(value = "topGroup") val topGroup: String = "",
    @JsonProperty(value = "topGroupSortId") val topGroupSortId: Int = -1,
    @JsonProperty(value = "subGroup") val subGroup: String = "",
    @JsonProperty(value = "isPubInHotel") val isPubInHotel: Boolean = false,
    @JsonProperty(value = "isAirport") val isAirport: Boolean = false,
    @JsonProperty(value = "currency") val currency: String = "",
    @JsonProperty(value = "venueCanOrder") val venueCanOrder: Boolean = false,
    @JsonProperty(value = "canPlaceOrder") val canPlaceOrder: Boolean = false,
    @JsonProperty(value = "long") val long: Double = 0.0,
    @JsonProperty(value = "lat") val lat: Double = 0.0,
    @JsonProperty(value = "country") val country: String = "",
    @JsonProperty(value = "town") val town: String = "",
    @JsonProperty(value = "postcode") val postcode: String = "",
    @JsonProperty(value = "line1") val line1: String = "",
    @JsonProperty(value = "line2") val line2: String = "",
    @JsonProperty(value = "line3") val line3: String? = "",
    @JsonProperty(value = "county") val county: String = "",
    @JsonProperty(value = "pubIsClosed") val pubIsClosed: Boolean = false,
    @JsonProperty(value = "pubIsTempClosed") val pubIsTempClosed: Boolean = false,
    @JsonProperty(value = "comingSoon") val comingSoon: Boolean = false,
    @JsonProperty(value = "hotelBookingUrl") val hotelBookingUrl: String? = "",
    @JsonProperty(value = "airshipId") val airshipId: String? = "",
    @JsonProperty(value = "testAndTraceEnabled") val testAndTraceEnabled: Boolean?= false,
    @JsonProperty(value = "iZettleEnabled") val iZettleEnabled: Boolean = false,
    @JsonProperty(value = "sumUpEnabled") val sumUpEnabled: Boolean = false,
    @JsonProperty(value = "numOfCashBelts") val numOfCashBelts: Int = 0,
    @JsonProperty(value = "statusMessage") val statusMessage: String = ""
) : ClusterItem, Parcelable, SearchViewInterface {

    // Stays 0.0 until a caller sets it; every distance method derives its result from this one
    // value.
    var distanceFromLocationInMeters = 0.0
    // Set only in init, to name after the SearchTermRefinement replacements.
    var searchName: String
    var headerName: String
    var shouldShowDistance: Boolean

    // A val built once in init from lat and long.
    val location: Location = Location("")

    init {
        location.latitude = lat
        location.longitude = long

        searchName = name

        //Sort Distance Data
        shouldShowDistance = true

        //Sort Header Data
        headerName = ""

        //Update venue names for the sake of search
        val searchRefinement: SearchRefinement? = AppHelper.instance.NNSettingsObject(
                "SearchTermRefinement",
                SearchRefinement::class.java
        )

        // When the settings lack a refinement, searchName stays equal to name.
        if (searchRefinement != null) {
            for (entry in searchRefinement.entries) {
                // Replacements run in the entries' iteration order, each on the previous result;
                // for example key "St." with value "Street" turns "St. Mary" into "Street Mary",
                // and a later key can match text an earlier one inserted.
                searchName = searchName.replace(entry.key, entry.value)
            }
        }
    }

    // Any one of the three flags makes a venue closed, which also picks the status colour.
    fun isClosed(): Boolean {
        return pubIsClosed || pubIsTempClosed || comingSoon
    }

    override fun distanceDisplay(isMilesPreferred: Boolean, format: String): String {

        // Both branches compare the miles value against the rounding threshold, whichever unit is
        // shown.
        val distanceFromPoint = if (isMilesPreferred) {
            val distanceInMiles = distanceValueInMiles()
            "${
                if (distanceValueInMiles() > AppHelper.instance.NNSettingsInt("DistanceFromPubRoundingThreshold")) {
                    "${AppHelper.instance.roundToInt(distanceInMiles)}"
                } else {
                    "${AppHelper.instance.formatMiles(distanceInMiles, 1)}"
                }
            }"
        } else {
            // With a threshold of 10, 12000 m is 12 km but 7.46 miles, so it keeps one decimal
            // instead of being rounded.
            val distanceInKilometers = distanceFromLocationInMeters * 0.001
            "${
                if (distanceValueInMiles() > AppHelper.instance.NNSettingsInt("DistanceFromPubRoundingThreshold")) {
                    "${AppHelper.instance.roundToInt(distanceInKilometers)}"
                } else {
                    "${AppHelper.instance.formatKilometers(distanceInKilometers, 1)}"
                }
            }"
        }

        // Only the {DISTANCE} placeholder is replaced, so a format without it comes back
        // unchanged.
        return format.replace("{DISTANCE}", distanceFromPoint)
    }

    override fun distanceValueInMiles(): Double {
        // 1609 m gives about 0.9998 miles.
        return distanceFromLocationInMeters * 0.000621371
    }

    // Same coordinates as location, built fresh on each call.
    override fun getPosition(): LatLng {
        return LatLng(lat, long)
    }

    override fun getTitle(): String {
        return name
    }

    // Empty address parts leave their separators in this template; only secondaryText tidies them.
    override fun getSnippet(): String {
        return AppHelper.instance.NNSettingsString("MapViewAddressDisplayFormat")
            .replace("{LINE1}", line1)
            .replace("{LINE2}", line2)
            .replace("{TOWN}", town)
            .replace("{COUNTY}", county)
            .replace("{COUNTRY}", country)
            .replace("{POSTCODE}", postcode)
    }

    val statusMessageColour: Int
        get() {
            // The venue's closed state picks which colour setting key is read.
            val colour = if (isClosed()) {
                "PubClosedMessageTextColor"
            } else {
                "PubOpenMessageTextColor"
            }

            // Falls back to -1 when the colour setting is missing or malformed
            return try {
                val setting: Setting? = SettingsManager.getInstance().getSetting("colour", colour)
                // The setting value is expected without a leading '#'; -1 as a colour int is
                // opaque white.
                Color.parseColor("#" + (setting?.value ?: ""))
            } catch (e: IllegalArgumentException) {
                -1
            }
        }


    /* Venue Search Interface methods */
    override fun searchViewType(): Int {
        // Returns the same fixed type code for every venue.
        return 4
    }

    override fun venueId(): Long {
        return venueId
    }

    // Always 0, since a venue carries no ale id.
    override fun aleId(): Long {
        return 0
    }

    override fun mainText(): String {
        return getTitle()
    }

    override fun shouldShowDistance(): Boolean {
        return shouldShowDistance
    }

    override fun secondaryText(format: String): String {
        // Uses the same placeholders as getSnippet, but with a caller-supplied template.
        var secondaryText = format
            .replace("{LINE1}", line1)
            .replace("{LINE2}", line2)
            .replace("{TOWN}", town)
            .replace("{COUNTY}", county)
            .replace("{COUNTRY}", country)
            .replace("{POSTCODE}", postcode)

        // Remove separators left behind by empty address parts
        while (secondaryText.contains(" , ")) {
            // Each pass removes one " ,", so the loop ends; "High St, , Leeds" becomes "High St,
            // Leeds".
            secondaryText = secondaryText.replaceFirst(" ,", "");
        }

        // The loop only handles a separator followed by a space and a comma, so the end of the
        // string is passed to AppHelper.endCommaRemoval.
        secondaryText = AppHelper.instance.endCommaRemoval(secondaryText)

        return secondaryText

    }

    override fun headerText(): String {
        return ""
    }

    override fun isAleActive(): Boolean {
        return false
    }

    /* -- Menu item methods, returning default values for a venue -- */
    override fun price(): String {
        return ""
    }

    override fun height(): Int {
        return 0
    }

    override fun parentMenuId(): Int {
        return 0
    }

    override fun isExpanded(): Boolean {
        // Venues always report expanded, and since setExpanded ignores its argument this never
        // changes.
        return true
    }

    // Paired with isExpanded, a venue row cannot be collapsed.
    override fun allowCollapse(): Boolean {
        return false
    }

    override fun setExpanded(bol: Boolean) {
        return
    }

    override fun calories(): String {
        return ""
    }

    override fun hasPromotionalPrice(): Boolean {
        return false
    }

    override fun menuViewType(): Int {
        // Returns -1 for every venue, unlike the fixed search view type.
        return -1
    }

    override fun productId(): Long {
        return 0
    }

    // Returns an empty string rather than searchName.
    override fun textToSearch(): String {
        return ""
    }

}
