/*
 * A success flag read from JSON that can also travel in a Parcel. writeToParcel stores it as a
 * single int, 1 or 0, and CREATOR reads it back, treating any nonzero value as true. The two sides
 * must keep this one-int layout in step.
 */
package com.nordevio.orderandpay.staffdiscount.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class StaffDiscountResponse(@JsonProperty("success") val success: Boolean) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val value = if (success) 1 else 0
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StaffDiscountResponse> {
        override fun createFromParcel(parcel: Parcel): StaffDiscountResponse {
            return StaffDiscountResponse(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<StaffDiscountResponse?> {
            return arrayOfNulls(size)
        }
    }
}
