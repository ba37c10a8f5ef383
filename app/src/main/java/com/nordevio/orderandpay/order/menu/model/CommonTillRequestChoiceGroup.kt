/*
 * Models a titled group of till-request choices that is read from JSON and passed as a Parcelable.
 * Its parcel form is the description, then a counted run of inline choices, then isMandatory as an
 * int. isMandatory is a var because the owning CommonTillRequest overwrites it from showAlways
 * after the group is built.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.order.menu.orderpreferences.fragments.CommonTillRequestFragment

data class CommonTillRequestChoiceGroup(
        @JsonProperty("ctrChoiceDescription")
        val ctrChoiceDescription: String,
        @JsonProperty("choices")
        val commonTillRequestChoices: List<CommonTillRequestChoice>,
        @JsonProperty
        var isMandatory: Boolean = false
) : Parcelable, CommonTillRequestFragment.CommonTillRequestItem {

    /** A group is a header row of the customise list. */
    @get:JsonIgnore
    override val viewType get() = 0
    @get:JsonIgnore
    override val text get() = ctrChoiceDescription

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ctrChoiceDescription)
        // Size followed by each choice written inline, without null markers
        dest.writeInt(commonTillRequestChoices.size)
        commonTillRequestChoices.forEach { it.writeToParcel(dest, flags) }
        // isMandatory comes after the choices, so it can only be read once all the choices have
        // been consumed. The constructor call in createFromParcel keeps that order.
        dest.writeInt(if (isMandatory) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CommonTillRequestChoiceGroup> {

        override fun createFromParcel(source: Parcel) =
                with(source) {
                    val ctrChoiceDescription = readString()!!
                    val size = readInt()
                    // The list is presized to the parcelled count. With a count of 0 no choices
                    // are read, and the next int read is isMandatory.
                    val choices = ArrayList<CommonTillRequestChoice>(size)
                    repeat(size) { choices.add(CommonTillRequestChoice.CREATOR.createFromParcel(this)) }
                    CommonTillRequestChoiceGroup(
                            ctrChoiceDescription,
                            choices,
                            readInt() != 0
                    )
                }

        override fun newArray(size: Int): Array<out CommonTillRequestChoiceGroup?> = arrayOfNulls(size)

    }
}
