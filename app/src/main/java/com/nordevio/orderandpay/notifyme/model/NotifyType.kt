/*
 * Pairs a notification type with its settings prefix, both read from JSON and parcelled as two
 * strings. The write and read sides must use the same order: type first, then settingsPrefix.
 */
package com.nordevio.orderandpay.notifyme.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class NotifyType(
    @JsonProperty("type") val type: String,
    @JsonProperty("settingsPrefix") val settingsPrefix: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(settingsPrefix)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotifyType> {
        override fun createFromParcel(parcel: Parcel): NotifyType {
            // Reads type and then settingsPrefix; either !! throws if that string comes back null.
            return NotifyType(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NotifyType?> {
            return arrayOfNulls(size)
        }
    }
}
