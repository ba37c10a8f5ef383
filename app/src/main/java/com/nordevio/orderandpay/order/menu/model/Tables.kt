/*
 * Wraps a list of Table entries, read from the JSON key "tables" and empty when that key is
 * absent, so the whole list can be parcelled at once.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class Tables(@JsonProperty("tables") var tables: List<Table> = emptyList()) : Parcelable {

    /**
     * Rebuilds each element through Table.CREATOR, matching writeTypedList in writeToParcel; the
     * !! throws if the list comes back null.
     */
    constructor(source: Parcel) : this(source.createTypedArrayList(Table.CREATOR)!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(tables)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tables> = object : Parcelable.Creator<Tables> {
            override fun createFromParcel(source: Parcel): Tables = Tables(source)
            override fun newArray(size: Int): Array<Tables?> = arrayOfNulls(size)
        }
    }
}
