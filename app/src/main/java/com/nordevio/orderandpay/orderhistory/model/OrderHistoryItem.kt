/*
 * Holds one past order as a list row with venue name, venue address and timestamp. Implementing
 * Parcelable lets it be passed between Android components.
 */
package com.nordevio.orderandpay.orderhistory.model

import android.os.Parcel
import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import orderhistorylist.OrderHistoryListItem
import settings.NNSettingsString

data class OrderHistoryItem(val venueName: String, val venueAddress: String, val timestamp: Long) :
    OrderHistoryListItem, Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderHistoryItem> {
            // Fields must be read in the same order writeToParcel writes them: two strings, then a
            // long. The !! throws if a null string comes back.
            override fun createFromParcel(parcel: Parcel) =
                OrderHistoryItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong()
                )

            override fun newArray(size: Int) = arrayOfNulls<OrderHistoryItem>(size)
        }
    }

    /**
     * A new formatter is built on each access, with the pattern taken from settings. Date treats
     * timestamp as milliseconds since the epoch, and UK locale fixes the month and day names. No
     * time zone is set, so the device default applies.
     */
    val formattedDate: String get() {
        val inputDateFormat = SimpleDateFormat(
            NNSettingsString("OrderHistoryDetailsFormattedDate"), Locale.UK
        )
        return inputDateFormat.format(Date(timestamp))
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(venueName)
        parcel.writeString(venueAddress)
        parcel.writeLong(timestamp)
    }
}
