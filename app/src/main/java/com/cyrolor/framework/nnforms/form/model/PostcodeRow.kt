/*
 * Holds one postcode option as a value and a display label, read from the Value and Label JSON
 * fields and parcelled as two nullable strings. PostcodeResponse reads and writes its rows inline
 * through these methods.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class PostcodeRow(@JsonProperty("Value") var value : String? = null,
                       @JsonProperty("Label") val label : String? = null) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PostcodeRow> {

            override fun createFromParcel(parcel: Parcel): PostcodeRow {
                return PostcodeRow(
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PostcodeRow?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Reads in createFromParcel follow this order: value first, then label.
        out.writeString(value)
        out.writeString(label)
    }
}
