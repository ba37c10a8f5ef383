/*
 * Describes one form section: its rows plus settings keys for a title and a footer, filled by
 * Jackson and parcelled so it can pass between Android components. sectionName and sectionFooter
 * look up their text on every read instead of storing it. The parcel layout is the row count, then
 * each FormRow written by its own writeToParcel, then the two keys, and createFromParcel reads
 * them back in that same order.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import settings.LocalizedStrings

data class Section(@JsonProperty("rows") var rows: List<FormRow> = emptyList(),
                   @JsonProperty("sectionNameSettingsKey") private val sectionNameSettingsKey: String = "",
                   @JsonProperty("sectionFooterSettingsKey") private val sectionFooterSettingsKey: String = ""): FilterableContent(), Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Section> {

            override fun createFromParcel(parcel: Parcel): Section {
                // rows are written as a size followed by each row, without per-item null flags
                val size = parcel.readInt()
                val list = ArrayList<FormRow>(size)
                repeat(size) { list.add(FormRow.CREATOR.createFromParcel(parcel)) }
                return Section(
                        list,
                        parcel.readString()!!,
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }

    // the settings key doubles as the fallback text
    val sectionName: String
        get() = LocalizedStrings.string(sectionNameSettingsKey, sectionNameSettingsKey)

    val sectionFooter: String
        get() = LocalizedStrings.string(sectionFooterSettingsKey, sectionFooterSettingsKey)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(rows.size)
        for (row in rows) {
            row.writeToParcel(out, flags)
        }
        out.writeString(sectionNameSettingsKey)
        out.writeString(sectionFooterSettingsKey)
    }
}
