/*
 * Describes one notification with a type, a settingsPrefix string and the ale ids it covers. The
 * object can be read from JSON or sent through a Parcel. The parcel layout is two strings, then a
 * count, then that many longs.
 */
package com.nordevio.orderandpay.alefinder.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class AleNotification(
    @JsonProperty("type") val type: String,
    @JsonProperty("settingsPrefix") val settingsPrefix: String,
    @JsonProperty("ales") val ales: List<Long> = emptyList()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        List(parcel.readInt()) { parcel.readLong() }
    )

    /**
     * The write order here must match the parcel constructor's read order exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(settingsPrefix)
        parcel.writeInt(ales.size)
        ales.forEach { parcel.writeLong(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AleNotification> {
        override fun createFromParcel(parcel: Parcel): AleNotification {
            return AleNotification(parcel)
        }

        override fun newArray(size: Int): Array<AleNotification?> {
            return arrayOfNulls(size)
        }
    }
}
