/*
 * Carries a placed order between Android components by implementing Parcelable by hand.
 * `writeToParcel` and `createFromParcel` must keep the same field order. Each nullable field is
 * preceded by an int flag, 0 for null and 1 for present, which tells the reader whether a value
 * follows.
 */
package com.nordevio.orderandpay.database.model

import android.os.Parcel
import android.os.Parcelable

data class DatabaseOrder(

    val timestamp: Long?,

    val venueId: Long?,
    val basketProducts: String,
    val paymentType: String,
    val totalPrice: Double,
    val uniqueRef: Int?,
    val emailAddress: String,
    val tableNumber: String,
    val discount: Double?

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DatabaseOrder> {
        /**
         * Reads in exactly the order `writeToParcel` writes. The `!!` relies on those strings
         * having been written from non-null properties.
         */
        override fun createFromParcel(parcel: Parcel) = DatabaseOrder(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else parcel.readDouble())

        override fun newArray(size: Int) = arrayOfNulls<DatabaseOrder>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {

        // Example: a null timestamp writes only 0, so the reader skips `readLong` and its next int
        // read is venueId's flag.
        if (timestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timestamp)
        }

        if (venueId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(venueId)
        }

        parcel.writeString(basketProducts)
        parcel.writeString(paymentType)
        parcel.writeDouble(totalPrice)

        if (uniqueRef == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(uniqueRef)
        }

        parcel.writeString(emailAddress)
        parcel.writeString(tableNumber)

        if (discount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(discount)
        }
    }
}
