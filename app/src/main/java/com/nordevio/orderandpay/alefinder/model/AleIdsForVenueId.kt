/*
 * Holds ale ids for one venue in two lists, ales and alesInTheCellar, plus a list of
 * notifications. It is filled from JSON through the Jackson property names and sent between
 * Android components as a Parcelable. Each list is written as a count followed by its items, and
 * the parcel constructor must read them back in that same order.
 */
package com.nordevio.orderandpay.alefinder.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class AleIdsForVenueId(
    @JsonProperty("ales") val ales: List<Long>,
    @JsonProperty("alesInTheCellar") val alesInTheCellar: List<Long> = emptyList(),
    @JsonProperty("notifications") val notifications: List<AleNotification> = emptyList()
) : Parcelable {
    /**
     * Each List(count) call reads the count and then that many items, so a count of 0 gives an
     * empty list. Swapping any two reads would misalign every value after them.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { parcel.readLong() },
        List(parcel.readInt()) { parcel.readLong() },
        List(parcel.readInt()) { AleNotification.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ales.size)
        ales.forEach { parcel.writeLong(it) }
        parcel.writeInt(alesInTheCellar.size)
        alesInTheCellar.forEach { parcel.writeLong(it) }
        parcel.writeInt(notifications.size)
        // Each notification writes its own fields inline, so AleNotification's parcel layout
        // becomes part of this one.
        notifications.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AleIdsForVenueId> {
        override fun createFromParcel(parcel: Parcel): AleIdsForVenueId {
            return AleIdsForVenueId(parcel)
        }

        override fun newArray(size: Int): Array<AleIdsForVenueId?> {
            return arrayOfNulls(size)
        }
    }
}
