package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class CommonTillRequestChoice(
        @JsonProperty("displayName")
        val displayName: String,
        @JsonProperty("ctrText")
        val ctrText: String,
        @JsonProperty("basketMsg")
        val basketMsg: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Order is displayName, ctrText, basketMsg. createFromParcel reads by position, so reordering
     * either side swaps the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(ctrText)
        dest.writeString(basketMsg)
    }

    companion object CREATOR : Parcelable.Creator<CommonTillRequestChoice> {

        override fun createFromParcel(source: Parcel) =
                with(source) {
                    // Arguments are evaluated left to right, matching the write order.
                    CommonTillRequestChoice(readString()!!, readString()!!, readString()!!)
                }

        override fun newArray(size: Int): Array<out CommonTillRequestChoice?> = arrayOfNulls(size)
    }
}
