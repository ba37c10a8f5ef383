/*
 * Account holder's first name, last name and email, read from JSON and passed between Android
 * components as a Parcelable.
 */
package com.nordevio.orderandpay.checkout.account.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class User(
        @JsonProperty("firstName") val firstName: String,
        @JsonProperty("lastName") val lastName: String,
        @JsonProperty("email") val email: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            // Strings are read back in the order writeToParcel writes them: first name, last name,
            // email. Both methods must change together, or the fields would be swapped.
            override fun createFromParcel(parcel: Parcel) = User(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(firstName)
            writeString(lastName)
            writeString(email)
        }
    }
}
