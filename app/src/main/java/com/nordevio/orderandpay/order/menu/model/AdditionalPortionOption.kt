/*
 * Holds a feature string and a visibility flag that are bound from JSON and passed between Android
 * components as a Parcelable, with the parcel holding the feature first and then the flag.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class AdditionalPortionOption(
    @JsonProperty("feature") val feature: String,
    @JsonProperty("visible") val visible: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feature)
        // The flag is written as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (visible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdditionalPortionOption> {
            override fun createFromParcel(parcel: Parcel): AdditionalPortionOption {
                return AdditionalPortionOption(
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<AdditionalPortionOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
