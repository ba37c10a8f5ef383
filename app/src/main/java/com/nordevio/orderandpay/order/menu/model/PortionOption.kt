/*
 * Portion feature name and visibility flag that Jackson maps from JSON and that is passed through
 * an Android Parcel. writeToParcel and the Parcel constructor must use the same order: the string
 * first, then one byte.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class PortionOption(
    @JsonProperty("feature")
    val feature: String,
    @JsonProperty("visible")
    val visible: Boolean,
) : Parcelable {
    /**
     * A null string reads back as an empty feature, and any nonzero byte reads back as visible.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(feature)
        dest.writeByte(if (visible) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PortionOption> = object : Parcelable.Creator<PortionOption> {
            override fun createFromParcel(parcel: Parcel): PortionOption = PortionOption(parcel)
            override fun newArray(size: Int): Array<PortionOption?> = arrayOfNulls(size)
        }
    }

}
