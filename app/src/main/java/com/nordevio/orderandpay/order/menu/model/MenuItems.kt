/*
 * Holds a titled list of MenuRequest options, filled by Jackson from JSON and written to a Parcel
 * by hand. writeToParcel and CREATOR must stay in step: the title, then the count, then each
 * option's own fields in place.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class MenuItems(
    @param:JsonProperty("pageTitle")
    val pageTitle: String,
    @JsonProperty("options")
    val menuOptions: List<MenuRequest> = emptyList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pageTitle)
        // Size followed by each request written in place (no null markers)
        parcel.writeInt(menuOptions.size)
        for (option in menuOptions) {
            option.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuItems> {
            override fun createFromParcel(parcel: Parcel): MenuItems {
                // Throws if the parcel holds a null string here, so pageTitle must never be
                // written as null.
                val pageTitle = parcel.readString()!!
                val size = parcel.readInt()
                val menuOptions = ArrayList<MenuRequest>(size)
                // Reads exactly the count written earlier, and each call consumes one
                // MenuRequest's fields; a count of 0 reads nothing further.
                for (i in 0 until size) {
                    menuOptions.add(MenuRequest.CREATOR.createFromParcel(parcel))
                }
                return MenuItems(pageTitle, menuOptions)
            }

            override fun newArray(size: Int): Array<MenuItems?> = arrayOfNulls(size)
        }
    }
}
