/*
 * ListVenue holds one venue for the finder: its identity, address, map coordinates, ordering flags
 * and open/closed status. It can be built from JSON through Jackson, copied from a VenueDetails,
 * or rebuilt from a Parcel. It serves as a map cluster item (position, title, address snippet) and
 * as a search list row (main and secondary text, distance). The mutable
 * distanceFromLocationInMeters field starts at zero and is never set in this class;
 * distanceDisplay and distanceValueInMiles both derive their output from it.
 */
package com.nordevio.orderandpay.finder.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.nordevio.orderandpay.pubdetails.model.VenueDetails
import com.nordevio.orderandpay.search.model.SearchRefinement
import extensions.orZero
import settings.NNSettingsInt
import core.utils.NNSettingsObject
import settings.NNSettingsString
import core.utils.endComaRemoval
import core.utils.formatKilometers
import core.utils.formatMiles
import core.utils.roundToInt
import search.adapter.SearchAdapter

/**
 * Only the constructor parameters take part in the generated equals, hashCode and copy, so two
 * venues with different distances or search names still compare equal, and copy resets the body
 * vars to their initial values.
 */
data class ListVenue(@JsonProperty("name")      val name: String = "",
                     @JsonProperty("sortName")  val sortName: String = "",
                     @JsonProperty("menuLocation") val menuLocation: String? = "",
                     @JsonProperty("iOrderId") val iOrderId: Int = 0,
                     @JsonProperty("venueId") val venueId: Long = 0L,
                     @JsonProperty("salesAreaId") val salesAreaId: Int = 0,
                     @JsonProperty("topGroup") val topGroup: String = "",
                     @JsonProperty("topGroupSortId") val topGroupSortId: Int = -1,
                     @JsonProperty("subGroup") val subGroup: String = "",
                     @JsonProperty("isPubInHotel") val isPubInHotel: Boolean = false,
                     @JsonProperty("isAirport") val isAirport: Boolean = false,
                     @JsonProperty("currency") val currency: String = "",
                     @JsonProperty("venueCanOrder") val venueCanOrder: Boolean = false,
                     @JsonProperty("canPlaceOrder") val canPlaceOrder: Boolean = false,
                     @JsonProperty("long") val long: Double = 0.0,
                     @JsonProperty("lat") val lat: Double = 0.0,
                     @JsonProperty("country") val country: String = "",
                     @JsonProperty("town") val town: String = "",
                     @JsonProperty("postcode") val postcode: String = "",
                     @JsonProperty("line1") val line1: String = "",
                     @JsonProperty("line2") val line2: String = "",
                     @JsonProperty("line3") val line3: String? = "",
                     @JsonProperty("county") val county: String = "",
                     @JsonProperty("pubIsClosed") val pubIsClosed: Boolean = false,
                     @JsonProperty("pubIsTempClosed") val pubIsTempClosed: Boolean = false,
                     @JsonProperty("comingSoon") val comingSoon: Boolean = false
) : ClusterItem, Parcelable, SearchAdapter.SearchItem {
    override fun calories() = ""

    override fun height() = 0

    override fun menuViewType() = -1

    override fun parentMenuId() = 0

    override fun price() = ""

    override fun productId() = 0L

    // Every venue returns the same fixed view type, 4, whatever its data; the other SearchItem
    // overrides above also return constant blanks or zeros.
    override fun searchViewType() = 4

    // This field is not written to the Parcel, so a venue rebuilt from a Parcel starts again at 0
    // metres.
    var distanceFromLocationInMeters = 0.0
    override fun venueId() = venueId

    // Property initializers and init blocks run in declaration order, so this line must stay above
    // the init block, which rewrites searchName; otherwise the refinements would be overwritten by
    // the plain name.
    var searchName = name

    var headerName = ""
    var shouldShowDistance = true


    // The reads must follow exactly the order of writeToParcel. Booleans come back from the 1/0
    // ints written there. Only menuLocation and line3 may be null; the `!!` on every other string
    // throws if a null was written.
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readInt(),
        source.readLong(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString()!!,
        1 == source.readInt(),
        1 == source.readInt(),
        source.readDouble(),
        source.readDouble(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readString()!!,
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt()
    )

    // Null fields in VenueDetails become "" or 0. sortName, menuLocation, topGroup and subGroup
    // are not taken from it and keep their defaults, so topGroupSortId stays -1.
    constructor(venueDetails : VenueDetails) : this(
        name = venueDetails.name ?: "",

        iOrderId = venueDetails.iOrderId.orZero(),
        venueId = venueDetails.venueId?.toLong().orZero(),
        salesAreaId = venueDetails.salesAreaId.orZero(),
        isPubInHotel = venueDetails.isHotel,
        isAirport = venueDetails.isAirport,
        currency = venueDetails.currency ?: "",
        venueCanOrder = venueDetails.venueCanOrder,
        canPlaceOrder = venueDetails.canPlaceOrder,

        //Location details
        long = venueDetails.long.orZero(),
        lat = venueDetails.lat.orZero(),
        country = venueDetails.country ?: "",
        town = venueDetails.town ?: "",
        postcode = venueDetails.postcode ?: "",
        line1 = venueDetails.line1 ?: "",
        line2 = venueDetails.line2 ?: "",
        line3 = venueDetails.line3 ?: "",
        county = venueDetails.county ?: "",

        //Venue status
        pubIsClosed = venueDetails.pubIsClosed,
        pubIsTempClosed = venueDetails.pubIsTempClosed,
        comingSoon = venueDetails.comingSoon
    )

    // Both branches compare the miles value with the rounding threshold, so the switch happens at
    // the same physical distance in either unit. For example, at 5000 m with a threshold of 3, the
    // distance is 3.11 miles, so the miles branch gives "3" and the km branch gives "5". Below the
    // threshold the value goes to the one-decimal formatter instead. The result replaces
    // {DISTANCE} in the caller's format.
    override fun distanceDisplay(isMilesPreferred: Boolean, format: String): String {
        val formatKey = "{DISTANCE}"
        val distanceString: String = if (isMilesPreferred) {
            if (distanceValueInMiles() > NNSettingsInt("DistanceFromPubRoundingThreshold")) {
                (distanceValueInMiles().roundToInt()).toString()
            }
            else {
                formatMiles(distanceValueInMiles(), 1)
            }
        } else {
            val distanceInKilometers = distanceFromLocationInMeters * 0.001
            if (distanceValueInMiles() > NNSettingsInt("DistanceFromPubRoundingThreshold")) {
                (distanceInKilometers.roundToInt()).toString()
            }
            else {
                formatKilometers(distanceInKilometers, 1)
            }

        }
        return format.replace(formatKey, distanceString)
    }

    override fun distanceValueInMiles(): Double {
        // There are 0.000621371 miles per metre, so 1609 m gives about 1.0.
        return (distanceFromLocationInMeters * 0.000621371)
    }

    // LatLng takes latitude first, the reverse of the constructor's long-then-lat order.
    override fun getPosition(): LatLng {
        return LatLng(lat, long)
    }

    // Placeholders are filled from the configured MapViewAddressDisplayFormat template. line3 has
    // no placeholder, and, unlike secondaryText, the separators left by empty parts are not
    // removed here.
    override fun getSnippet(): String {
        return NNSettingsString("MapViewAddressDisplayFormat")
            .replace("{LINE1}", line1)
            .replace("{LINE2}", line2)
            .replace("{TOWN}", town)
            .replace("{COUNTY}", county)
            .replace("{COUNTRY}", country)
            .replace("{POSTCODE}", postcode)
    }

    override fun getTitle(): String {
        return name
    }

    // title resolves to getTitle(), so this is the venue name.
    override fun mainText() : String {
        return title
    }

    override fun secondaryText(format : String): String {
        var updatedSecondaryText = format
            .replace("{LINE1}", line1)
            .replace("{LINE2}", line2)
            .replace("{TOWN}", town)
            .replace("{COUNTY}", county)
            .replace("{COUNTRY}", country)
            .replace("{POSTCODE}", postcode)

        // Drop the separators left behind by empty address parts
        while (updatedSecondaryText.contains(" , ")) {
            // With the format "{LINE1}, {LINE2}, {TOWN}" and an empty line2, the text "High St, ,
            // Leeds" loses one " ," and becomes "High St, Leeds". The loop repeats until no " , "
            // remains.
            updatedSecondaryText = updatedSecondaryText.replaceFirst(" ,", "", false)
        }

        // The cleaned text is passed through endComaRemoval before it is returned.
        return updatedSecondaryText.endComaRemoval()
    }

    override fun shouldShowDistance(): Boolean {
        return shouldShowDistance
    }

    // If the SearchTermRefinement setting yields null, searchName stays equal to name. Otherwise
    // each key is replaced by its value in iteration order, so later pairs act on text already
    // changed by earlier ones.
    init {
        // Apply the configured search term refinements to the searchable name
        NNSettingsObject("SearchTermRefinement", SearchRefinement::class.java)?.let{
            for (item in it) {
                searchName = searchName.replace(item.key, item.value)
            }
        }
    }

    // Adding a field means adding it here and in the Parcel constructor at the same position. The
    // body vars are left out and take their initial values on the receiving side; searchName is
    // recomputed by init.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.let{
        it.writeString(name)
        it.writeString(sortName)
        it.writeString(menuLocation)
        it.writeInt(iOrderId)
        it.writeLong(venueId)
        it.writeInt(salesAreaId)
        it.writeString(topGroup)
        it.writeInt(topGroupSortId)
        it.writeString(subGroup)
        it.writeInt((if (isPubInHotel) 1 else 0))
        it.writeInt((if (isAirport) 1 else 0))
        it.writeString(currency)
        it.writeInt((if (venueCanOrder) 1 else 0))
        it.writeInt((if (canPlaceOrder) 1 else 0))
        it.writeDouble(long)
        it.writeDouble(lat)
        it.writeString(country)
        it.writeString(town)
        it.writeString(postcode)
        it.writeString(line1)
        it.writeString(line2)
        it.writeString(line3)
        it.writeString(county)
        it.writeInt(if (pubIsClosed) 1 else 0)
        it.writeInt(if (pubIsTempClosed) 1 else 0)
        it.writeInt((if (comingSoon) 1 else 0))    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListVenue> = object : Parcelable.Creator<ListVenue> {
            override fun createFromParcel(source: Parcel): ListVenue = ListVenue(source)
            override fun newArray(size: Int): Array<ListVenue?> = arrayOfNulls(size)
        }
    }
}
