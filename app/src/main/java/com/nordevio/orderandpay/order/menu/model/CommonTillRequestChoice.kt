package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.order.menu.orderpreferences.fragments.CommonTillRequestFragment

data class CommonTillRequestChoice(
        @JsonProperty("displayName")
        val displayName: String,
        @JsonProperty("ctrText")
        val ctrText: String,
        @JsonProperty("basketMsg")
        val basketMsg: String
) : Parcelable, CommonTillRequestFragment.CommonTillRequestItem {

    /** Chosen for the basket item being customised, until the customise list has shown it ticked. */
    @get:JsonIgnore
    var isUserSelected: Boolean = false

    /** Whether its request is shown always (a mandatory one), as the customise dialog sets it. */
    @get:JsonIgnore
    var mandatory: Boolean? = null

    /** A choice is a selectable row of the customise list. */
    @get:JsonIgnore
    override val viewType get() = 1
    @get:JsonIgnore
    override val text get() = displayName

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
