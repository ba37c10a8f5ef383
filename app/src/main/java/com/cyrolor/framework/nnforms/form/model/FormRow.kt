/*
 * Describes one row of a form as read from JSON via Jackson, and flattens it into an Android
 * Parcel so it can travel between components. writeToParcel and the private Parcel constructor
 * form a pair: each field is written and read in the same order, and the nested Option and
 * Validation objects delegate to their own CREATOR. Display text for the label and placeholder is
 * looked up in LocalizedStrings on each access, so only the settings keys are stored or parcelled.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import settings.LocalizedStrings

data class FormRow(
        @JsonProperty("type") val type: String,
        @JsonProperty("options") val options: List<Option> = listOf(),
        @JsonProperty("formField") val formField: String = "",
        @JsonProperty("isRequired") val isRequired: Boolean = false,
        @JsonProperty("validation") val validation: Validation? = null,
        @JsonProperty("labelSettingsKey") private val labelSettingsKey: String = "",
        @JsonProperty("placeHolderSettingsKey") private val placeHolderSettingsKey: String = "",
        @JsonProperty("dateFormatDisplaySettingKey") val dateFormatDisplay: String? = null,
        @JsonProperty("other") val other: Map<String, String> = emptyMap(),
        @JsonProperty("selected") val selected: String? = null,
        @JsonProperty("unselected") val unselected: String? = null,
        @JsonProperty("defaultCheckboxState") val defaultCheckboxState: Boolean = false) : FilterableContent(), Parcelable {

    // Lists and maps are stored as a size followed by their items, without per-item markers
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            List(parcel.readInt()) { Option.CREATOR.createFromParcel(parcel) },
            parcel.readString()!!,
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else Validation.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            LinkedHashMap<String, String>().apply {
                // A LinkedHashMap keeps the entries in the order they were written, and each entry
                // is read as a key followed by its value.
                repeat(parcel.readInt()) {
                    put(parcel.readString()!!, parcel.readString()!!)
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0) {
    }

    val label: String
        get() = LocalizedStrings.string(labelSettingsKey, labelSettingsKey)

    val placeHolder: String
        get() = LocalizedStrings.string(placeHolderSettingsKey, placeHolderSettingsKey)

    /**
     * Must mirror the private constructor step for step: adding, removing or reordering a field
     * here without the same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(options.size)
        for (option in options) {
            option.writeToParcel(parcel, flags)
        }
        parcel.writeString(formField)
        parcel.writeInt(if (isRequired) 1 else 0)
        // A 0/1 presence marker comes before the optional Validation, so the reader knows whether
        // nested data follows.
        if (validation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            validation.writeToParcel(parcel, flags)
        }
        parcel.writeString(labelSettingsKey)
        parcel.writeString(placeHolderSettingsKey)
        // These three may be null, and readString hands null back; the two keys above are read
        // with !! instead.
        parcel.writeString(dateFormatDisplay)
        parcel.writeInt(other.size)
        for ((key, value) in other) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeString(selected)
        parcel.writeString(unselected)
        // Booleans travel as 1 or 0 and are read back as != 0.
        parcel.writeInt(if (defaultCheckboxState) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormRow> {
        override fun createFromParcel(parcel: Parcel): FormRow {
            return FormRow(parcel)
        }

        override fun newArray(size: Int): Array<FormRow?> {
            return arrayOfNulls(size)
        }
    }


}
