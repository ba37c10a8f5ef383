/*
 * Venue is one ordering venue, filled by Jackson from the JSON keys in its JsonProperty
 * annotations and handed to map clustering, search lists and Android Parcels. The constructor
 * values are fixed, but the distance, search-name and show-distance state declared in the body is
 * mutable, takes no part in data-class equals, hashCode or copy, and is not written to the Parcel,
 * so it resets to its defaults after unparcelling. distanceFromLocationInMeters starts at 0.0 and
 * must be set before distanceDisplay reports anything useful. Address text comes from settings
 * templates whose placeholders are swapped for the address fields.
 */
package com.nordevio.orderandpay.venues.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import helpers.endCommaRemoval
import core.utils.formatKilometers
import core.utils.formatMiles
import extensions.toKilometers
import extensions.toMiles
import kotlin.math.roundToInt
import kotlinx.parcelize.parcelableCreator
import la.NNSettingsColourInt
import settings.NNSettingsInt
import settings.NNSettingsString
import searchadapter.SearchableItem

data class Venue(
        @JsonProperty("name")
        val name: String,
        @JsonProperty("sortName")
        val sortName: String,
        @JsonProperty("iOrderId")
        val iOrderId: Int,
        @JsonProperty("venueId")
        val venueId: Long,
        @JsonProperty("salesAreaId")
        val salesAreaId: Int,
        @JsonProperty("topGroup")
        val topGroup: String,
        @JsonProperty("topGroupSortId")
        val topGroupSortId: Int,
        @JsonProperty("subGroup")
        val subGroup: String,
        @JsonProperty("isPubInHotel")
        val isPubInHotel: Boolean,
        @JsonProperty("isAirport")
        val isAirport: Boolean,
        @JsonProperty("currency")
        val currency: String,
        @JsonProperty("venueCanOrder")
        val venueCanOrder: Boolean,
        @JsonProperty("canPlaceOrder")
        val canPlaceOrder: Boolean,
        @JsonProperty("long")
        val long: Double,
        @JsonProperty("lat")
        val lat: Double,
        @JsonProperty("country")
        val country: String,
        @JsonProperty("town")
        val town: String,
        @JsonProperty("postcode")
        val postcode: String,
        @JsonProperty("line1")
        val line1: String,
        @JsonProperty("line2")
        val line2: String,
        @JsonProperty("county")
        val county: String,
        @JsonProperty("pubIsClosed")
        val pubIsClosed: Boolean,
        @JsonProperty("pubIsTempClosed")
        val pubIsTempClosed: Boolean,
        @JsonProperty("comingSoon")
        val comingSoon: Boolean,
        @JsonProperty("menuLocation")
        val menuLocation: String,
        @JsonProperty("hotelBookingUrl")
        val hotelBookingUrl: String,
        @JsonProperty("testAndTraceEnabled")
        val testAndTraceEnabled: Boolean,
        @JsonProperty("airshipId")
        val airshipId: String,
        @JsonProperty("iZettleEnabled")
        val iZettleEnabled: Boolean,
        @JsonProperty("numOfCashBelts")
        val numOfCashBelts: Int,
        @JsonProperty("sumUpEnabled")
        val sumUpEnabled: Boolean,
        @JsonProperty("statusMessage")
        val statusMessage: String,
        @JsonProperty("displayPopUp")
        val displayPopUp: Boolean,
        @JsonProperty("salesAreas")
        val salesAreas: List<SalesArea>
) : ClusterItem, Parcelable, VenueViewType, SearchableItem {

    // LatLng takes latitude first, so lat goes before the field named long.
    override fun getPosition(): LatLng = LatLng(lat, long)

    override fun getTitle(): String = name

    // The address parts go to NNSettingsString under the same placeholders that addressFormat
    // replaces, but this snippet skips the empty-separator cleanup that addressFormat applies.
    override fun getSnippet(): String = NNSettingsString(
            "MapViewAddressDisplayFormat",
            mapOf(
                    "{LINE1}" to line1,
                    "{LINE2}" to line2,
                    "{TOWN}" to town,
                    "{COUNTY}" to county,
                    "{COUNTRY}" to country,
                    "{POSTCODE}" to postcode
            ))

    // Built once when the object is constructed; lat and long are vals, so it stays in step with
    // them.
    val location = Location("").also {
        it.latitude = this.lat
        it.longitude = this.long
    }

    // False for both an empty list and a single sales area.
    val multipleSalesAreas: Boolean
        get() = salesAreas.size > 1

    // Starts equal to name but can be reassigned independently, and copy() resets it to the new
    // name.
    var searchName = name

    override fun searchAdapterViewType(): Int = 31

    // Metres from the user's location; distanceDisplay and distanceValueInMiles both derive from
    // this value.
    var distanceFromLocationInMeters = 0.0

    var shouldShowDistance = true

    // The colour setting depends only on isClosed, so coming-soon venues get the closed colour.
    val statusMessageColour: Int
        get() = if (isClosed()) NNSettingsColourInt("PubClosedMessageTextColor")
        else NNSettingsColourInt("PubOpenMessageTextColor")

    // Any one of the three flags marks the venue as closed.
    fun isClosed() = pubIsClosed || pubIsTempClosed || comingSoon

    // Both branches compare the miles value against the rounding threshold, even when kilometres
    // are shown. For example, with a threshold of 10 and toMiles giving 12.4, the miles branch
    // shows "12"; below the threshold the value goes through formatMiles or formatKilometers
    // instead.
    fun distanceDisplay(isMilesPreferred: Boolean, format: String): String {
        val distance = if (isMilesPreferred) {
            val miles = distanceValueInMiles()
            if (distanceValueInMiles() > NNSettingsInt("DistanceFromPubRoundingThreshold")) miles.roundToInt().toString()
            else miles.formatMiles()
        } else {
            val km = distanceFromLocationInMeters.toKilometers()
            if (distanceValueInMiles() > NNSettingsInt("DistanceFromPubRoundingThreshold")) km.roundToInt().toString()
            else km.formatKilometers()
        }

        // Replaces every {DISTANCE} token; a format without the token comes back unchanged.
        return format.replace("{DISTANCE}", distance)
    }

    override fun viewType(): Int = 0

    fun distanceValueInMiles() = distanceFromLocationInMeters.toMiles()

    // Shared by the four public format functions, which differ only in the settings key that
    // supplies the template.
    private fun addressFormat(format: String): String {
        var address = format
                .replace("{LINE1}", line1)
                .replace("{LINE2}", line2)
                .replace("{TOWN}", town)
                .replace("{COUNTY}", county)
                .replace("{COUNTRY}", country)
                .replace("{POSTCODE}", postcode)
        // Drop the separators left behind by empty address parts
        while (address.contains(" , ")) {
            // Whenever " , " is present, a " ," must exist too, so each pass shortens the string
            // and the loop ends. For "{LINE1}, {LINE2}, {TOWN}" with an empty line2, "A, , B"
            // becomes "A, B". The first " ," is removed wherever it falls, which need not be where
            // the " , " match was found.
            address = address.replaceFirst(" ,", "")
        }
        return address.endCommaRemoval()
    }

    fun orderLandingVenueAddressFormat() = addressFormat(NNSettingsString("OrderLandingVenueCellAddressFormat"))
    fun searchAddressFormat() = addressFormat(NNSettingsString("SearchAddressFormat"))
    fun browsePubsAddressFormat() = addressFormat(NNSettingsString("BrowseAllPubsAddressFormat"))
    fun categoriesAddressFormat() = addressFormat(NNSettingsString("CategoriesAddressTextFormat"))

    // Reports that the Parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    // The order of writes is the wire format, and createFromParcel must read in exactly this
    // order. Booleans are written as 1 or 0 ints.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(name)
        writeString(sortName)
        writeInt(iOrderId)
        writeLong(venueId)
        writeInt(salesAreaId)
        writeString(topGroup)
        writeInt(topGroupSortId)
        writeString(subGroup)
        writeInt((if (isPubInHotel) 1 else 0))
        writeInt((if (isAirport) 1 else 0))
        writeString(currency)
        writeInt((if (venueCanOrder) 1 else 0))
        writeInt((if (canPlaceOrder) 1 else 0))
        writeDouble(long)
        writeDouble(lat)
        writeString(country)
        writeString(town)
        writeString(postcode)
        writeString(line1)
        writeString(line2)
        writeString(county)
        writeInt((if (pubIsClosed) 1 else 0))
        writeInt((if (pubIsTempClosed) 1 else 0))
        writeInt((if (comingSoon) 1 else 0))
        writeString(menuLocation)
        writeString(hotelBookingUrl)
        writeInt((if (testAndTraceEnabled) 1 else 0))
        writeString(airshipId)
        writeInt((if (iZettleEnabled) 1 else 0))
        writeInt(numOfCashBelts)
        writeInt((if (sumUpEnabled) 1 else 0))
        writeString(statusMessage)
        writeInt((if (displayPopUp) 1 else 0))
        writeInt(salesAreas.size)
        // The list is written as its size followed by each SalesArea's own fields with no type
        // header, which is why the reader calls SalesArea's creator directly.
        salesAreas.forEach { it.writeToParcel(this, flags) }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<Venue> {
            // Any non-zero int reads back as true. Each !! throws if the Parcel holds a null
            // string at that position, for example when the read order has drifted from
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel): Venue = with(parcel) {
                Venue(
                        name = readString()!!,
                        sortName = readString()!!,
                        iOrderId = readInt(),
                        venueId = readLong(),
                        salesAreaId = readInt(),
                        topGroup = readString()!!,
                        topGroupSortId = readInt(),
                        subGroup = readString()!!,
                        isPubInHotel = (if (readInt() == 0) false else true),
                        isAirport = (if (readInt() == 0) false else true),
                        currency = readString()!!,
                        venueCanOrder = (if (readInt() == 0) false else true),
                        canPlaceOrder = (if (readInt() == 0) false else true),
                        long = readDouble(),
                        lat = readDouble(),
                        country = readString()!!,
                        town = readString()!!,
                        postcode = readString()!!,
                        line1 = readString()!!,
                        line2 = readString()!!,
                        county = readString()!!,
                        pubIsClosed = (if (readInt() == 0) false else true),
                        pubIsTempClosed = (if (readInt() == 0) false else true),
                        comingSoon = (if (readInt() == 0) false else true),
                        menuLocation = readString()!!,
                        hotelBookingUrl = readString()!!,
                        testAndTraceEnabled = (if (readInt() == 0) false else true),
                        airshipId = readString()!!,
                        iZettleEnabled = (if (readInt() == 0) false else true),
                        numOfCashBelts = readInt(),
                        sumUpEnabled = (if (readInt() == 0) false else true),
                        statusMessage = readString()!!,
                        displayPopUp = (if (readInt() == 0) false else true),
                        salesAreas = readInt().let { size ->
                            ArrayList<SalesArea>(size).apply {
                                // Reads exactly size items one after another from the same parcel,
                                // leaving its position just past the last SalesArea.
                                repeat(size) { add(parcelableCreator<SalesArea>().createFromParcel(parcel)) }
                            }
                        }
                )
            }

            // Returns an array of nulls, as Parcelable.Creator requires.
            override fun newArray(size: Int): Array<Venue?> = arrayOfNulls(size)
        }
    }
}
