/*
 * Holds one notify request for a product at a venue, which Jackson maps to JSON by the annotated
 * names and Android passes between components as a Parcel. isSubscribed checks whether
 * AppSession.notifyMeList holds an equal entry; data-class equality means productId, venueId and
 * notifyType must all match.
 */
package com.nordevio.orderandpay.notifyme.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import session.AppSession

data class NotifyMe(
    @JsonProperty("productId") val productId: Long,
    @JsonProperty("venueId") val venueId: Long,
    @JsonProperty("notifyType") val notifyType: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(productId)
        parcel.writeLong(venueId)
        parcel.writeString(notifyType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotifyMe> {
        override fun createFromParcel(parcel: Parcel): NotifyMe {
            // Reads back in the exact order writeToParcel wrote: productId, venueId, then
            // notifyType. The !! throws if a null string comes back.
            return NotifyMe(parcel.readLong(), parcel.readLong(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NotifyMe?> {
            return arrayOfNulls(size)
        }
    }

    val isSubscribed: Boolean
        get() = AppSession.notifyMeList.contains(this)
}
