/*
 * Holds one chosen product with its quantity and tariff price, and is Parcelable. Both equals and
 * hashCode use only the product choice and quantity, so entries that differ only in price are
 * equal and share a hash bucket.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcel
import android.os.Parcelable
import com.nordevio.orderandpay.order.menu.model.ProductChoice

data class BasketProductChoice(
    val productChoice: ProductChoice,
    val quantity: Int,
    val tariffPrice: Double
) : Parcelable {

    // Equality ignores the tariff price
    override fun equals(other: Any?): Boolean {
        if (other is BasketProductChoice) {
            return (other.productChoice == productChoice && other.quantity == quantity)
        }
        return false
    }

    override fun hashCode() = (productChoice.hashCode() * 31) + quantity

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes in the order createFromParcel reads: choice, then quantity, then price. Changing
        // only one side would misread the parcel.
        productChoice.writeToParcel(parcel, flags)
        parcel.writeInt(quantity)
        parcel.writeDouble(tariffPrice)
    }

    companion object CREATOR : Parcelable.Creator<BasketProductChoice> {
        override fun createFromParcel(parcel: Parcel) = BasketProductChoice(
            ProductChoice.CREATOR.createFromParcel(parcel),
            parcel.readInt(),
            parcel.readDouble()
        )

        override fun newArray(size: Int) = arrayOfNulls<BasketProductChoice>(size)
    }
}
