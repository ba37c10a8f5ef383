/*
 * Holds one venue's details as read from JSON by Jackson, with each property bound to its JSON key
 * by @JsonProperty, and lets Android pass the object between components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel in declaration order, and the CREATOR companion
 * rebuilds them by reading the same sequence back. The Facility, OpeningTime and
 * SpecialOpeningTime lists are handed to those types' own parcel code, with each list preceded by
 * its size. The two halves share no state but must stay in lockstep, so any change to fields,
 * order or encoding needs the same change on both sides.
 */
package com.nordevio.orderandpay.venues.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.parcelableCreator

/**
 * createFromParcel passes values to this constructor by position, so a new parameter needs a
 * matching write and read at the same point in the sequence.
 */
data class VenueDetails(
    @JsonProperty("airshipId")
    val airshipId: String,
    @JsonProperty("canPlaceOrder")
    val canPlaceOrder: Boolean,
    @JsonProperty("comingSoon")
    val comingSoon: Boolean,
    @JsonProperty("country")
    val country: String,
    @JsonProperty("county")
    val county: String,
    @JsonProperty("currency")
    val currency: String,
    @JsonProperty("description")
    val description: String,
    @JsonProperty("facilities")
    val facilities: List<Facility>,
    @JsonProperty("history")
    val history: String,
    @JsonProperty("historyUrl")
    val historyUrl: String,
    @JsonProperty("hotelBookingUrl")
    val hotelBookingUrl: String,
    @JsonProperty("hotelFacilities")
    val hotelFacilities: List<Facility>,
    @JsonProperty("hotelImages")
    val hotelImages: List<String>,
    @JsonProperty("hotelOverlayMessage")
    val hotelOverlayMessage: String,
    @JsonProperty("hotelPromoText")
    val hotelPromoText: String,
    @JsonProperty("hotelTelephone")
    val hotelTelephone: String,
    @JsonProperty("hotelUrl")
    val hotelUrl: String,
    @JsonProperty("hotelVenueId")
    val hotelVenueId: Int,
    @JsonProperty("iOrderId")
    val iOrderId: Int,
    @JsonProperty("images")
    val images: List<String>,
    @JsonProperty("isAirport")
    val isAirport: Boolean,
    @JsonProperty("isHotel")
    val isHotel: Boolean,
    @JsonProperty("isPubInHotel")
    val isPubInHotel: Boolean,
    @JsonProperty("lat")
    val lat: Double,
    @JsonProperty("line1")
    val line1: String,
    @JsonProperty("line2")
    val line2: String,
    @JsonProperty("long")
    val long: Double,
    @JsonProperty("name")
    val name: String,
    @JsonProperty("openingTimes")
    val openingTimes: List<OpeningTime>,
    @JsonProperty("overlayMessage")
    val overlayMessage: String,
    @JsonProperty("postcode")
    val postcode: String,
    @JsonProperty("pubIsClosed")
    val pubIsClosed: Boolean,
    @JsonProperty("pubIsTempClosed")
    val pubIsTempClosed: Boolean,
    @JsonProperty("salesAreaId")
    val salesAreaId: Int,
    @JsonProperty("specialTimes")
    val specialTimes: List<SpecialOpeningTime>,
    @JsonProperty("telephone")
    val telephone: String,
    @JsonProperty("testAndTraceEnabled")
    val testAndTraceEnabled: Boolean,
    @JsonProperty("town")
    val town: String,
    @JsonProperty("venueCanOrder")
    val venueCanOrder: Boolean,
    @JsonProperty("venueId")
    val venueId: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(airshipId)
        // Booleans are stored as ints, 1 for true and 0 for false, and the reader treats any
        // nonzero int as true.
        parcel.writeInt((if (canPlaceOrder) 1 else 0))
        parcel.writeInt((if (comingSoon) 1 else 0))
        parcel.writeString(country)
        parcel.writeString(county)
        parcel.writeString(currency)
        parcel.writeString(description)
        // Each object list is written as its size followed by that many records. For example, two
        // facilities give the int 2 and then two Facility records, and an empty list writes only
        // 0. The size tells the reader how many records to consume.
        parcel.writeInt(facilities.size)
        facilities.forEach{
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(history)
        parcel.writeString(historyUrl)
        parcel.writeString(hotelBookingUrl)
        parcel.writeInt(hotelFacilities.size)
        hotelFacilities.forEach{
            it.writeToParcel(parcel, flags)
        }
        // writeStringList records its own length, so no separate count is written for the image
        // lists, and the reader matches it with createStringArrayList.
        parcel.writeStringList(hotelImages)
        parcel.writeString(hotelOverlayMessage)
        parcel.writeString(hotelPromoText)
        parcel.writeString(hotelTelephone)
        parcel.writeString(hotelUrl)
        parcel.writeInt(hotelVenueId)
        parcel.writeInt(iOrderId)
        parcel.writeStringList(images)
        parcel.writeInt((if (isAirport) 1 else 0))
        parcel.writeInt((if (isHotel) 1 else 0))
        parcel.writeInt((if (isPubInHotel) 1 else 0))
        // The coordinates are written as raw doubles and read back with readDouble at the same
        // positions.
        parcel.writeDouble(lat!!)
        parcel.writeString(line1)
        parcel.writeString(line2)
        parcel.writeDouble(long!!)
        parcel.writeString(name)
        parcel.writeInt(openingTimes.size)
        openingTimes.forEach{
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(overlayMessage)
        parcel.writeString(postcode)
        parcel.writeInt((if (pubIsClosed) 1 else 0))
        parcel.writeInt((if (pubIsTempClosed) 1 else 0))
        parcel.writeInt(salesAreaId)
        parcel.writeInt(specialTimes.size)
        specialTimes.forEach{
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(telephone)
        parcel.writeInt((if (testAndTraceEnabled) 1 else 0))
        parcel.writeString(town)
        parcel.writeInt((if (venueCanOrder) 1 else 0))
        // venueId is the last value in the sequence and uses the 64-bit writeLong to match its
        // Long type and the reader's readLong.
        parcel.writeLong(venueId)
    }

    // Returns 0, meaning the flattened form carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
    // when it rebuilds a VenueDetails from a Parcel.
    companion object CREATOR : Parcelable.Creator<VenueDetails> {
        /**
         * Each readString()!! throws NullPointerException if the parcel holds a null where a
         * string field is expected. A read order that drifts from writeToParcel would pass values
         * to the wrong parameters or misread the list counts.
         */
        override fun createFromParcel(parcel: Parcel): VenueDetails {
            // Fields are read in the same order writeToParcel writes them.
            return VenueDetails(
                parcel.readString()!!,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<Facility>().apply {
                    // Reads the count that writeToParcel put before the facilities and rebuilds
                    // exactly that many, so a count of 0 gives an empty list.
                    repeat(parcel.readInt()) {
                        // parcelableCreator looks up Facility's Parcelable creator, so each record
                        // is decoded by Facility's own code, which must consume exactly what
                        // Facility.writeToParcel wrote.
                        add(parcelableCreator<Facility>().createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<Facility>().apply {
                    // hotelFacilities uses the same count-then-records layout, read right after
                    // hotelBookingUrl.
                    repeat(parcel.readInt()) {
                        add(parcelableCreator<Facility>().createFromParcel(parcel))
                    }
                },
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.createStringArrayList()!!,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                mutableListOf<OpeningTime>().apply {
                    // Opening times are rebuilt from their count, each record decoded by
                    // OpeningTime's creator.
                    repeat(parcel.readInt()) {
                        add(parcelableCreator<OpeningTime>().createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt(),
                mutableListOf<SpecialOpeningTime>().apply {
                    // Special times follow salesAreaId and are rebuilt from their count with
                    // SpecialOpeningTime's creator.
                    repeat(parcel.readInt()) {
                        add(parcelableCreator<SpecialOpeningTime>().createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readInt()!=0,
                parcel.readString()!!,
                parcel.readInt()!=0,
                parcel.readLong()
            )
        }

        /**
         * Returns an all-null array of the requested size for the Parcel framework to fill when it
         * unparcels arrays of venues.
         */
        override fun newArray(size: Int): Array<VenueDetails?> {
            return arrayOfNulls(size)
        }
    }

}
