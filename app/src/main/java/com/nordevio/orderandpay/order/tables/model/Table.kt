/*
 * Holds one table's name, number and sales area, read from JSON through the Jackson property names
 * and passed between Android components as a Parcelable. writeToParcel and CREATOR must keep the
 * same field order: string, then two ints.
 */
package com.nordevio.orderandpay.order.tables.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class Table(
    @JsonProperty("tableName") val tableName: String,
    @JsonProperty("tableNumber") val tableNumber: Int,
    @JsonProperty("salesAreaId") val salesAreaId: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(tableName)
            writeInt(tableNumber)
            writeInt(salesAreaId)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Table> {
        /**
         * Reads the fields back in the order writeToParcel wrote them. The non-null assertion
         * throws if the string slot held null.
         */
        override fun createFromParcel(parcel: Parcel): Table = Table(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt())
        override fun newArray(size: Int): Array<Table?> = arrayOfNulls(size)
    }
}
