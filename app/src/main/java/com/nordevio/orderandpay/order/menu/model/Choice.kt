/*
 * Describes one choice group on a menu item, bound from JSON and carried across Android components
 * as a Parcelable. writeToParcel writes the fields in declaration order, with the product choices
 * as a count followed by each entry. CREATOR reads them back in that same order to rebuild the
 * object. Booleans travel as ints.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

data class Choice(
    @JsonProperty("choiceHeader") val choiceHeader: String,
    @JsonProperty("choiceDescription") val choiceDescription: String,
    @JsonProperty("choiceDescTextColour") val choiceDescTextColour: String?,
    @JsonProperty("allowColapse") val allowCollapse: Boolean,
    @JsonProperty("defaultExpanded") val defaultExpanded: Boolean,
    @JsonProperty("showSearchBar") val showSearchBar: Boolean,
    @JsonProperty("choiceId") val choiceId: Long,
    @JsonProperty("relatedToPortions") val relatedToPortions: Boolean,
    @JsonProperty("defaultChoiceId") val defaultChoiceId: Long,
    @JsonProperty("productChoices") val productChoices: List<ProductChoice>,
    @JsonProperty("relatedToCustomise") val relatedToCustomise: Boolean = false
) : Parcelable {

    /**
     * The field order here is the wire format: any field that is added, removed or moved must
     * change createFromParcel the same way, or every later read gets the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(choiceHeader)
        parcel.writeString(choiceDescription)
        // This is the only string that may be null, so the reader skips the non-null assertion for
        // it.
        parcel.writeString(choiceDescTextColour)
        parcel.writeInt(if (allowCollapse) 1 else 0)
        parcel.writeInt(if (defaultExpanded) 1 else 0)
        parcel.writeInt(if (showSearchBar) 1 else 0)
        parcel.writeLong(choiceId)
        parcel.writeInt(if (relatedToPortions) 1 else 0)
        parcel.writeLong(defaultChoiceId)
        // Size followed by each product choice written in place
        parcel.writeInt(productChoices.size)
        for (productChoice in productChoices) {
            productChoice.writeToParcel(parcel, flags)
        }
        // relatedToCustomise is written after the list, so the reader must consume every product
        // choice before it reads this flag.
        parcel.writeInt(if (relatedToCustomise) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Choice> {
            override fun createFromParcel(parcel: Parcel): Choice {
                return Choice(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readInt().let { size ->
                        ArrayList<ProductChoice>(size).apply {
                            // A count of 0 yields an empty list, and each entry is read in place
                            // by the ProductChoice CREATOR.
                            repeat(size) {
                                add(ProductChoice.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Choice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
