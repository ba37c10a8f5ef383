/*
 * Holds one menu portion that Jackson builds from JSON fields and that can be passed between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed sequence, and
 * CREATOR's createFromParcel reads them back in that same sequence. A field added or reordered in
 * one must change in the other.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class Portion(
    @JsonProperty("id") val id: Long,
    @JsonProperty("name") val name: String,
    @JsonProperty("price") val price: Double,
    @JsonProperty("displayPrice") val displayPrice: String,
    @JsonProperty("choices") val choices: List<Long>,
    @JsonProperty("showPortion") val showPortion: Boolean = false,
    @JsonProperty("showCTR") val showCTR: Boolean = false,
    @JsonProperty("relatedPortionId") val relatedPortionId: Long? = null,
    @JsonProperty("isPremiumPortion") val isPremiumPortion : Boolean = false,
    @JsonProperty("isSpritzer") val isSpritzer : Boolean = false,
    @JsonProperty("IADDisplayPrice") val includesADrinkDisplayPrice: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeDouble(price)
        parcel.writeString(displayPrice)
        // The list length goes first so the reader knows how many longs follow; an empty list
        // writes only 0.
        parcel.writeInt(choices.size)
        choices.forEach {
            parcel.writeLong(it)
        }
        parcel.writeInt(if (showPortion) 1 else 0)
        parcel.writeInt(if (showCTR) 1 else 0)
        // A 0/1 marker comes before the id because a primitive long cannot carry null; for
        // example, null writes just 0, while 42 writes 1 and then 42.
        if (relatedPortionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(relatedPortionId)
        }
        parcel.writeInt(if (isPremiumPortion) 1 else 0)
        parcel.writeInt(if (isSpritzer) 1 else 0)
        // writeString accepts null here, and readString returns that null when read back.
        parcel.writeString(includesADrinkDisplayPrice)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Portion> {
            override fun createFromParcel(parcel: Parcel): Portion {
                val id = parcel.readLong()
                // The non-null assertion throws if a null string sits where name was written.
                val name = parcel.readString()!!
                val price = parcel.readDouble()
                val displayPrice = parcel.readString()!!
                val size = parcel.readInt()
                val choices = ArrayList<Long>(size)
                repeat(size) { choices.add(parcel.readLong()) }
                // Kotlin evaluates arguments left to right, so the inline reads below consume
                // showPortion through includesADrinkDisplayPrice in their write order.
                return Portion(
                    id,
                    name,
                    price,
                    displayPrice,
                    choices,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readLong()
                    },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Portion?> = arrayOfNulls(size)
        }
    }
}
