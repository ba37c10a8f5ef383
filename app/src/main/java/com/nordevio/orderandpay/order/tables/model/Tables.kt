/*
 * Wraps a list of Table for JSON mapping and parcelling. The parcel form is built on Table's own
 * parcel layout.
 */
package com.nordevio.orderandpay.order.tables.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class Tables(
    @JsonProperty("tables") val tables: List<Table>
) : Parcelable {

    // Written as a count followed by each table, without per-item markers
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tables.size)
        for (table in tables) {
            // Delegates to Table so each entry uses exactly the layout that Table.CREATOR reads
            // back.
            table.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Tables> {
        override fun createFromParcel(parcel: Parcel): Tables {
            // Reads the count first, then that many tables back to back. This only works because
            // Table always writes a fixed string, int, int sequence. An empty list writes and
            // reads just a zero count, giving an empty ArrayList.
            val size = parcel.readInt()
            val list = ArrayList<Table>(size)
            repeat(size) {
                list.add(Table.CREATOR.createFromParcel(parcel))
            }
            return Tables(list)
        }
        override fun newArray(size: Int): Array<Tables?> = arrayOfNulls(size)
    }
}
