/*
 * Holds the included and addon ProductChoice lists as a Parcelable pair, and both lists are empty
 * by default. writeToParcel writes included and then addons. The Parcel constructor, which CREATOR
 * calls, reads them back in that same order.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

data class OrderPreferencesByoSelections(
        val included: List<ProductChoice> = emptyList(),
        val addons: List<ProductChoice> = emptyList()): Parcelable {

    /**
     * Any list that reads back as null becomes an empty list, so restoring never fails on a
     * missing list.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(ProductChoice.CREATOR) ?: emptyList(),
            parcel.createTypedArrayList(ProductChoice.CREATOR) ?: emptyList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(included)
        parcel.writeTypedList(addons)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderPreferencesByoSelections> = object : Parcelable.Creator<OrderPreferencesByoSelections> {
            override fun createFromParcel(source: Parcel): OrderPreferencesByoSelections {
                return OrderPreferencesByoSelections(source)
            }

            override fun newArray(size: Int): Array<OrderPreferencesByoSelections?> {
                return arrayOfNulls(size)
            }
        }
    }
}
