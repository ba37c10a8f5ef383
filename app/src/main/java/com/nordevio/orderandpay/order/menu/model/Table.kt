/*
 * Carries one table's name and number, filled from JSON by Jackson and moved between Android
 * components as a Parcelable; absent JSON fields leave the name empty and the number -1.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class Table(@JsonProperty("tableName") val tableName: String = "",
                 @JsonProperty("tableNumber") val tableNumber: Int = -1) : Parcelable {

    /**
     * Must read in the same order as writeToParcel writes: the string first, then the int.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tableName)
        dest.writeInt(tableNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Table> = object : Parcelable.Creator<Table> {
            override fun createFromParcel(source: Parcel): Table = Table(source)
            override fun newArray(size: Int): Array<Table?> = arrayOfNulls(size)
        }
    }
}
