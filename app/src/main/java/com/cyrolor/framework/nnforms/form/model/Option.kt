/*
 * Represents one selectable choice in a form row, with an image URL, a value and a settings key
 * for its label. It parcels the three strings in a fixed order that the private constructor reads
 * back, and the label text is resolved through LocalizedStrings when it is read.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import settings.LocalizedStrings

data class Option(
        @JsonProperty("imageUrl") var imageURL: String = "",
        @JsonProperty("labelSettingsKey") private var labelSettingsKey: String = "",
        @JsonProperty("value") var value: String = "") : FilterableContent(), Parcelable {

    /**
     * Each string is read with !!, relying on the writer having stored the three non-null
     * properties.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageURL)
        parcel.writeString(labelSettingsKey)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    val label: String
        get() = LocalizedStrings.string(labelSettingsKey,labelSettingsKey)

    companion object CREATOR : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel): Option {
            return Option(parcel)
        }

        override fun newArray(size: Int): Array<Option?> {
            return arrayOfNulls(size)
        }
    }
}
