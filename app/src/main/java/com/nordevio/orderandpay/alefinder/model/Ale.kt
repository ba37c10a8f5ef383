package com.nordevio.orderandpay.alefinder.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An ale of the ale finder: its name, brewery, type (an index into the setting `AleFinderAleTypes`) and ABV;
 * [isActive] when some pub has it on.
 */
data class Ale(
    @JsonProperty("aleId") val aleId: Long,
    @JsonProperty("name") val name: String,
    @JsonProperty("brewery") val brewery: String = "",
    @JsonProperty("type") val type: Int = 0,
    @JsonProperty("abv") val abv: Double = 0.0,
    @JsonProperty("isActive") val isActive: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readLong(), parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readDouble(), parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(aleId)
        parcel.writeString(name)
        parcel.writeString(brewery)
        parcel.writeInt(type)
        parcel.writeDouble(abv)
        parcel.writeInt(if (isActive) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Ale> {
        override fun createFromParcel(parcel: Parcel) = Ale(parcel)
        override fun newArray(size: Int): Array<Ale?> = arrayOfNulls(size)
    }
}
