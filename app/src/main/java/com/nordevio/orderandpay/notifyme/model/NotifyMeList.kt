/*
 * Wraps the notifications array for JSON and parcels it as a count followed by each NotifyMe
 * written inline. createFromParcel reads that count first and then reads that many entries, so
 * both sides must agree on the layout.
 */
package com.nordevio.orderandpay.notifyme.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class NotifyMeList(
    @JsonProperty("notifications") val notifications: List<NotifyMe>
) : Parcelable {

    // list size followed by each notification's own parcel data
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notifications.size)
        for (notification in notifications) {
            notification.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotifyMeList> {
        override fun createFromParcel(parcel: Parcel): NotifyMeList {
            val size = parcel.readInt()
            // Pre-sizes the list to the count just read, so adding entries does not grow it; a
            // count of 0 gives an empty list.
            val notifications = ArrayList<NotifyMe>(size)
            for (i in 0 until size) {
                // Each entry is read straight from the same parcel, relying on NotifyMe reading
                // exactly the two longs and one string it wrote.
                notifications.add(NotifyMe.CREATOR.createFromParcel(parcel))
            }
            return NotifyMeList(notifications)
        }

        override fun newArray(size: Int): Array<NotifyMeList?> {
            return arrayOfNulls(size)
        }
    }
}
