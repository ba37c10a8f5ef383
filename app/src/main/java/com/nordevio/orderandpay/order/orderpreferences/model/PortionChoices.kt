/*
 * Carries a title, a sub-text and a list of Option values read from JSON, and lets them travel
 * between Android components as a Parcel. writeToParcel writes the two strings, then the option
 * count, then each option. Creator.createFromParcel reads them back in exactly that order, so the
 * two methods must change together.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import settings.SettingsStrings as AppHelper
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class PortionChoices(
    @JsonProperty("title")
    private val title: String,
    @JsonProperty("subText")
    private val subText: String,
    @JsonProperty("options")
    val options: List<Option>
) : Parcelable {

    /**
     * The raw strings stay private, so callers get them wrapped by NNSettingsString, and
     * JsonIgnore keeps these getters out of JSON handling.
     */
    @JsonIgnore
    fun subText() = AppHelper.NNSettingsString(subText)

    @JsonIgnore
    fun title() = AppHelper.NNSettingsString(title)

    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit.apply {
        parcel.writeString(title)
        parcel.writeString(subText)
        // The count tells the reader how many Option records follow; for an empty list only the
        // zero is written.
        parcel.writeInt(options.size)
        options.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<PortionChoices> {
        override fun createFromParcel(parcel: Parcel): PortionChoices {
            val title = parcel.readString()!!
            val subText = parcel.readString()!!
            val optionsCount = parcel.readInt()
            val options = ArrayList<Option>(optionsCount)

            repeat(optionsCount) {
                options.add(Option.CREATOR.createFromParcel(parcel))
            }

            return PortionChoices(
                title,
                subText,
                options
            )
        }

        override fun newArray(
            size: Int
        ) = arrayOfNulls<PortionChoices>(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name to
         * rebuild the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PortionChoices> = Creator()
    }
}
