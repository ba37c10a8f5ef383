/*
 * Holds a JSON "ales" array of ListAle items and carries it through an Android Parcel.
 * writeToParcel writes the count, then each ale's fields. CREATOR reads the count back and
 * rebuilds that many ales with ListAle.CREATOR. The two sides must therefore use the same ale
 * field order.
 */
package com.nordevio.orderandpay.alefilters.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class AlesList(@JsonProperty("ales") val ales: List<ListAle> = listOf()) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Size first, then each ale written inline
        dest.writeInt(ales.size)
        for (ale in ales) {
            ale.writeToParcel(dest, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<AlesList> {
        override fun createFromParcel(parcel: Parcel): AlesList {
            var count = parcel.readInt()
            val list = ArrayList<ListAle>(count)
            // Each pass reads exactly one ale's fields. A count of 0 skips the loop and gives an
            // empty list.
            while (count != 0) {
                list.add(ListAle.CREATOR.createFromParcel(parcel))
                count--
            }
            return AlesList(list)
        }

        override fun newArray(size: Int): Array<AlesList?> {
            return arrayOfNulls(size)
        }
    }
}
