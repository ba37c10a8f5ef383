/*
 * Holds the ordered sections of a whole form, parsed from the JSON sections array. It writes them
 * to a Parcel as a count followed by each Section's own parcel data, which the private constructor
 * reads back with Section.CREATOR in the same order.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class FullForm(
        @JsonProperty("sections") val form: List<Section> = listOf()) : Parcelable {

    // The list is stored as a size followed by its items, without per-item markers
    private constructor(parcel: Parcel) : this(
            List(parcel.readInt()) { Section.CREATOR.createFromParcel(parcel) }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(form.size)
        for (section in form) {
            section.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FullForm> {
        override fun createFromParcel(parcel: Parcel): FullForm {
            return FullForm(parcel)
        }

        override fun newArray(size: Int): Array<FullForm?> {
            return arrayOfNulls(size)
        }
    }
}
