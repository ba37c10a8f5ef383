/*
 * Wraps a list of Ale objects read from the JSON key "ales" so they can be passed through a
 * Parcel. Writing stores the count and then each Ale's own fields. Reading uses that count to
 * rebuild the list with Ale.CREATOR.
 */
package com.nordevio.orderandpay.alefinder.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class Ales(@JsonProperty("ales") val ales: List<Ale>) : Parcelable {
    /**
     * With a count of 0, no Ale is read.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { Ale.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ales.size)
        ales.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ales> {
        override fun createFromParcel(parcel: Parcel): Ales {
            return Ales(parcel)
        }

        override fun newArray(size: Int): Array<Ales?> {
            return arrayOfNulls(size)
        }
    }
}
