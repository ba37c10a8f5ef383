/*
 * Logout result carrying only the shared error fields. Its Parcelable form is a single int that is
 * written and then read back and discarded, so the write and read sides stay in step.
 */
package com.nordevio.orderandpay.checkout.account.model

import android.os.Parcel
import android.os.Parcelable

class LogoutResponse : ApiResponse(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LogoutResponse> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                readInt() // placeholder value written by writeToParcel()
                LogoutResponse()
            }

            override fun newArray(size: Int) = arrayOfNulls<LogoutResponse>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1) // placeholder value, discarded by createFromParcel()
    }
}
