package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A list of add-ons (or recipe items) offered with a product, held by a [SubMenu]. Like [Choice],
 * allowCollapse is read from the JSON key "allowColapse".
 */
data class AddOns(
    @JsonProperty("addOnHeader") val addOnHeader: String? = null,
    @JsonProperty("addOnDescription") val addOnDescription: String? = null,
    @JsonProperty("allowColapse") val allowCollapse: Boolean = false,
    @JsonProperty("defaultExpanded") val defaultExpanded: Boolean = true,
    @JsonProperty("recipeSwapCount") val recipeSwapCount: Int? = null,
    @JsonProperty("productChoices") val productChoices: List<ProductChoice> = emptyList(),
    /** The header over the items a build-your-own product includes. */
    @JsonProperty("byoIncludedHeader") val byoIncludedHeader: String? = null
) : Parcelable {

    /** The write order must match createFromParcel's read order. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addOnHeader)
        parcel.writeString(addOnDescription)
        parcel.writeInt(if (allowCollapse) 1 else 0)
        parcel.writeInt(if (defaultExpanded) 1 else 0)
        parcel.writeValue(recipeSwapCount)
        parcel.writeInt(productChoices.size)
        productChoices.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(byoIncludedHeader)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddOns> {
            override fun createFromParcel(parcel: Parcel): AddOns = AddOns(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                List(parcel.readInt()) { ProductChoice.CREATOR.createFromParcel(parcel) },
                parcel.readString()
            )

            override fun newArray(size: Int): Array<AddOns?> = arrayOfNulls(size)
        }
    }
}
