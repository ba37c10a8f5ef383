/*
 * Result of adding a card: a token and a success flag, read from JSON by Jackson and also passed
 * between Android components as a Parcelable.
 */
package com.nordevio.orderandpay.checkout.account.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class AddCardResponse(
        @JsonProperty("token") val token: String?,
        @JsonProperty("isSuccess") val isSuccess: Boolean?
) : ApiResponse(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddCardResponse> {
            override fun createFromParcel(parcel: Parcel) = AddCardResponse(
                    parcel.readString(),
                    parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() != 0 }
            )

            override fun newArray(size: Int) = arrayOfNulls<AddCardResponse>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(token)
            if (isSuccess == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isSuccess) 1 else 0)
            }
        }
    }
}
