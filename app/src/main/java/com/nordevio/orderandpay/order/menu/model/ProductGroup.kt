/*
 * Holds one menu group's headers, descriptions, spacer height, optional icon, products and display
 * flags; Jackson fills it from JSON, and Android passes it between components as a Parcelable. The
 * parcel carries no field names, so writeToParcel and createFromParcel must keep the same field
 * order. deepCopy gives a group with a new product list of copied Product objects.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key allowColapse is read into allowCollapse, and icon is the only parameter without a
 * default.
 */
data class ProductGroup(
    @JsonProperty("promoHeader") val promoHeader: String = "",
    @JsonProperty("promoDescription") val promoDescription: String = "",
    @JsonProperty("groupHeader") val groupHeader: String = "",
    @JsonProperty("groupDescription") val groupDescription: String = "",
    @JsonProperty("spacerHeight") val spacerHeight: Int = 0,
    @JsonProperty("icon") val icon: String?,
    @JsonProperty("products") val products: MutableList<Product> = mutableListOf(),
    @JsonProperty("isGuestAles") val isGuestAles: Boolean = false,
    @JsonProperty("allowColapse") val allowCollapse: Boolean = false,
    @JsonProperty("defaultExpanded") val defaultExpanded: Boolean = true,
) : Parcelable {

    /**
     * A plain copy() would share one MutableList, so adding to one group's products would change
     * the other's.
     */
    fun deepCopy() = copy(products = products.map { it.copy() }.toMutableList())

    companion object CREATOR : Parcelable.Creator<ProductGroup> {
        // Reads in the order writeToParcel wrote; the four header strings use !!, while icon may
        // come back null.
        override fun createFromParcel(parcel: Parcel) = ProductGroup(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            // Products are stored as a count followed by each entry
            MutableList(parcel.readInt()) { Product.CREATOR.createFromParcel(parcel) },
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<ProductGroup?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(promoHeader)
            writeString(promoDescription)
            writeString(groupHeader)
            writeString(groupDescription)
            writeInt(spacerHeight)
            writeString(icon)
            writeInt(products.size)
            products.forEach { it.writeToParcel(this, flags) }
            // Booleans are written as 1 or 0 and read back with readInt() != 0.
            writeInt(if (isGuestAles) 1 else 0)
            writeInt(if (allowCollapse) 1 else 0)
            writeInt(if (defaultExpanded) 1 else 0)
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0
}
