/*
 * Jackson reads this portion choice group from JSON: a title, a sub-text and a list of Options.
 * Title and sub-text are private and only reach callers through title() and subText(), which pass
 * them through NNSettingsString. The group is parcelled as title, subText and options in that
 * order, and the Parcel constructor that CREATOR calls reads them back.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import settings.NNSettingsString

data class PortionChoices(

        @JsonProperty("title")
        private val title: String,

        @JsonProperty("subText")
        private val subText: String,

        @JsonProperty("options")
        val options: List<Option>

) : Parcelable {
    /**
     * Reads in writeToParcel order. A null string or list makes the !! throw, while
     * OrderPreferencesByoSelections falls back to empty lists instead.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createTypedArrayList(Option.CREATOR)!!
    )

    /**
     * Unlike Option.displayText(), this passes no fallback text to NNSettingsString.
     */
    @JsonIgnore
    fun subText(): String {
        return NNSettingsString(subText)
    }

    @JsonIgnore
    fun title(): String {
        return NNSettingsString(title)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subText)
        // Each Option in the list is written by its own writeToParcel and read back with
        // Option.CREATOR.
        dest.writeTypedList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PortionChoices> = object : Parcelable.Creator<PortionChoices> {
            override fun createFromParcel(parcel: Parcel): PortionChoices {
                return PortionChoices(parcel)
            }

            override fun newArray(size: Int): Array<PortionChoices?> {
                return arrayOfNulls(size)
            }
        }
    }
}
