/*
 * Wraps a list of MenuItems and writes it to a Parcel as a count followed by each MenuItems
 * inline; CREATOR reads them back in the same order.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class MenuRequests(
    @param:JsonProperty("menuItems")
    val menuItems: List<MenuItems> = listOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Size followed by each item written in place (no null markers)
        parcel.writeInt(menuItems.size)
        for (item in menuItems) {
            item.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MenuRequests> {
            override fun createFromParcel(parcel: Parcel): MenuRequests {
                val size = parcel.readInt()
                val menuItems = ArrayList<MenuItems>(size)
                // Hands each entry to MenuItems.CREATOR, which reads its title and nested options;
                // any change in field order on the writing side shifts every later read.
                for (i in 0 until size) {
                    menuItems.add(MenuItems.CREATOR.createFromParcel(parcel))
                }
                return MenuRequests(menuItems)
            }

            override fun newArray(size: Int): Array<MenuRequests?> = arrayOfNulls(size)
        }
    }
}
