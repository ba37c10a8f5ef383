/*
 * Carries the success flag of a notify request's reply, read from JSON and parcelled as a single
 * int.
 */
package com.nordevio.orderandpay.notifyme.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class NotifyMeResponse(
    @JsonProperty("success") val success: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The boolean goes into the parcel as 1 for true and 0 for false.
        parcel.writeInt(if (success) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotifyMeResponse> {
        override fun createFromParcel(parcel: Parcel): NotifyMeResponse {
            // Any non-zero int reads back as true, so 1 gives true and 0 gives false.
            return NotifyMeResponse(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<NotifyMeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
