/*
 * Wraps a single nonce string read from JSON, with the shared error fields, and parcels it as one
 * string.
 */
package com.nordevio.orderandpay.checkout.account.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class VaultedNonceResponse(
        @JsonProperty("nonce") val nonce: String?
) : ApiResponse(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VaultedNonceResponse> {
            override fun createFromParcel(parcel: Parcel): VaultedNonceResponse {
                // Reads the one string writeToParcel writes; a null nonce round-trips as null,
                // since Parcel's writeString and readString both accept null.
                return VaultedNonceResponse(parcel.readString())
            }

            override fun newArray(size: Int): Array<VaultedNonceResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(nonce)
    }
}
