/*
 * Holds one menu request, its two flags and a mutable RequestState, read from JSON and written to
 * a Parcel field by field. freeText is never parcelled; it is worked out from the current state
 * and cut to a length limit taken from a setting.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import settings.NNSettingsInt
import settings.NNSettingsString

data class MenuRequest(
    @param:JsonProperty("title")
    val request: String = "",
    @param:JsonProperty("addOnly")
    val addOnly: Boolean = false,
    @param:JsonProperty("iadItem")
    val iadItem: Boolean = false,
    @param:JsonProperty("requestState")
    var requestState: RequestState = RequestState.NONE

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(request)
        parcel.writeInt(if (addOnly) 1 else 0)
        parcel.writeInt(if (iadItem) 1 else 0)
        // Stored by enum name because CREATOR restores it with valueOf, so a name with no matching
        // RequestState constant throws IllegalArgumentException.
        parcel.writeString(requestState.name)
    }

    override fun describeContents() = 0

    val freeText: String?
        get() = when (requestState) {
            RequestState.NONE -> null
            RequestState.ADD -> if (addOnly) {
                request
            } else {
                NNSettingsString("MenuRequestsAddReplacement", mapOf("{REQUEST}" to request))
            }
            RequestState.REMOVE -> NNSettingsString("MenuRequestsNoReplacement", mapOf("{REQUEST}" to request))
        }?.take(NNSettingsInt("MenuRequestsAdditionalTextMaxCharacters"))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuRequest> {
            override fun createFromParcel(parcel: Parcel): MenuRequest = MenuRequest(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                RequestState.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<MenuRequest?> = arrayOfNulls(size)
        }
    }
}
