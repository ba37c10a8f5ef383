/*
 * Result of removing a card, read from JSON and parcelled with a nullable success flag.
 */
package com.nordevio.orderandpay.checkout.account.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class RemoveCardResponse(
        @JsonProperty("isSuccess") val isSuccess: Boolean?
) : ApiResponse(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RemoveCardResponse> {
            override fun createFromParcel(parcel: Parcel) = RemoveCardResponse(
                    parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() != 0 }
            )

            override fun newArray(size: Int) = arrayOfNulls<RemoveCardResponse>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            if (isSuccess == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isSuccess) 1 else 0)
            }
        }
    }
}
