/*
 * Holds one selectable option that Jackson reads from JSON as three strings, and presents it as a
 * single-choice list row. The main text goes through NNSettingsString, the other texts and the
 * price are empty, stock is always true, and each icon call returns a new empty list. The option
 * is parcelled as its three strings in declared order, and the static CREATOR rebuilds it by
 * reading them back.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import settings.SettingsStrings as AppHelper
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.order.orderpreferences.fragments.SingleChoiceItemViewInterface

data class Option(
        @JsonProperty("displayText")
        val displayText: String,
        @JsonProperty("freeText")
        val freeText: String,
        @JsonProperty("basketText")
        val basketText: String
) : SingleChoiceItemViewInterface {

    /**
     * JsonIgnore keeps Jackson from treating this function as another property, and the raw
     * displayText is passed as both arguments.
     */
    @JsonIgnore
    fun displayText() = AppHelper.NNSettingsString(displayText, displayText)

    /**
     * Every Option reports the same id of -1, so id cannot tell options apart.
     */
    override fun id() = -1L

    override fun mainText() = displayText()

    override fun price() = ""

    override fun secondaryText() = ""

    override fun tertiaryText() = ""

    override fun freeText() = freeText

    override fun iconIds() = mutableListOf<String>()

    override fun leadingIconIds() = mutableListOf<String>()

    override fun isInStock() = true

    /**
     * Write order must match what Creator reads back: displayText, freeText, then basketText.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit.apply {
        parcel.writeString(displayText)
        parcel.writeString(freeText)
        parcel.writeString(basketText)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel): Option {
            return Option(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(
                size: Int
        ) = arrayOfNulls<Option>(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android looks up by that name to unparcel
         * an Option.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Option> = Creator()
    }
}
