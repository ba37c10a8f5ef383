/*
 * Describes one stored card (last four digits, type name, expiry state and token) read from JSON.
 * It is parcelled field by field and mapped to a brand icon for display.
 */
package com.nordevio.orderandpay.checkout.account.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes

import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.R

import settings.NNSettingsString

data class SavedCard(
        @JsonProperty("last4") val last4: String,
        @JsonProperty("cardType") val cardType: String,
        @JsonProperty("isExpired") val isExpired: Boolean,
        @JsonProperty("token") val token: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SavedCard> {
            // Reads in the same order writeToParcel writes: last4, cardType, expiry int, token;
            // reordering either side would mix up the fields.
            override fun createFromParcel(parcel: Parcel) = SavedCard(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<SavedCard>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(last4)
            writeString(cardType)
            writeInt(if (isExpired) 1 else 0)
            writeString(token)
        }
    }

    /**
     * Compares cardType with each NNSettingsString result in turn, using equality as when does,
     * and returns the first matching drawable, or null when no brand matches.
     */
    @DrawableRes
    fun getCardTypeResource(): Int? = cardType.let { type ->
        when (type) {
            NNSettingsString("CardTypeVisaText") -> R.drawable.icn_visa
            NNSettingsString("CardTypeMastercardText") -> R.drawable.icn_mastercard
            NNSettingsString("CardTypeMaestroText") -> R.drawable.icn_maestro
            NNSettingsString("CardTypeAmericanExpressText") -> R.drawable.icn_american_express
            else -> null
        }
    }
}
