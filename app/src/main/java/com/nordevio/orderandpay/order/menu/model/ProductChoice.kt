/*
 * Holds one product choice read from menu JSON by Jackson and passes it between Android components
 * as a Parcelable. JSON properties with no matching constructor parameter go through anySetter
 * into the filters map. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * exactly the same order and encoding, or every later read is shifted. Nullable ints and booleans
 * use the presence-flag helpers at the bottom of the file.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.LinkedHashMap

data class ProductChoice(
    @JsonProperty("menuId") val menuId: Int,
    @JsonProperty("eposName") val eposName: String,
    @JsonProperty("displayName") val displayName: String,
    @JsonProperty("productId") val productId: Long,
    @JsonProperty("description") val description: String,
    @JsonProperty("course") val course: Int?,
    @JsonProperty("displayCalories") val displayCalories: String,
    @JsonProperty("displayRecordId") val displayRecordId: Int?,
    @JsonProperty("chilliHeat") val chiliHeat: Int,
    @JsonProperty("iOrderDisplayId") @get:JsonProperty("iOrderDisplayId") val iOrderDisplayId: Int?,
    @JsonProperty("iconsToShow") val iconsToShow: List<String>,
    @JsonProperty("leadingIcons") val leadingIcons: List<String>,
    @JsonProperty("calories") val calories: Int,
    @JsonProperty("parentAtt") val parentAtt: ChoiceParentAttribute?,
    @JsonProperty("byoInc") val byoInc: Boolean = false,
    @JsonProperty("displayPrice") val displayPrice: String,
    @JsonProperty("priceValue") val priceValue: Double,
    @JsonProperty("recipeQuantity") val recipeQuantity: Int?,
    @JsonProperty("canSwap") val canSwap: Boolean?,
    @JsonProperty("canRemove") val canRemove: Boolean?,
    @JsonProperty("freetextLabel") val freetextLabel: String?,
    val filters: MutableMap<String, Any> = mutableMapOf()
) : Parcelable {

    @JsonAnySetter
    fun anySetter(key: String, value: Any?) {
        // A value that is not a map becomes null here, so only the outer key itself is stored.
        val filter = (value as? Map<*, *>)

        // Only string keys with non-null values of a nested map are copied into the filters
        filter?.entries?.forEach {
            val filterKey = it.key as? String ?: return@forEach
            filters[filterKey] = it.value ?: return@forEach
        }
        // For key "vegan" with value {"gf": true, "x": null}, filters gains gf=true and then
        // vegan=the whole map, while x is dropped. A null value stores nothing for the outer key.
        filters[key] = value ?: return
    }

    /**
     * Only productId and displayName decide equality, so two choices that differ in price or
     * filters are equal. hashCode uses the same two fields to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean =
        other is ProductChoice && productId == other.productId && displayName == other.displayName

    override fun hashCode(): Int {
        return 31 * displayName.hashCode() + productId.hashCode()
    }

    @Suppress("NON_FINAL_MEMBER_IN_FINAL_CLASS")
    override fun describeContents() = 0

    @Suppress("NON_FINAL_MEMBER_IN_FINAL_CLASS")
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(menuId)
            writeString(eposName)
            writeString(displayName)
            writeLong(productId)
            writeString(description)

            // Written as a flag and then the value. readNullableInt reads it back the same way at
            // the matching position.
            writeNullableInt(course)

            writeString(displayCalories)

            writeNullableInt(displayRecordId)

            writeInt(chiliHeat)

            writeNullableInt(iOrderDisplayId)

            writeStringList(iconsToShow)

            writeStringList(leadingIcons)

            writeInt(calories)

            // The 0 or 1 flag tells createFromParcel whether to call ChoiceParentAttribute.CREATOR
            // before reading byoInc.
            if (parentAtt == null) {
                writeInt(0)
            } else {
                writeInt(1)
                parentAtt.writeToParcel(this, flags)
            }

            writeInt(if (byoInc) 1 else 0)

            writeString(displayPrice)

            writeDouble(priceValue)

            writeNullableInt(recipeQuantity)

            // A nullable Boolean goes through the nullable int form: null writes 0, true writes
            // 1,1 and false writes 1,0. On read, any non-zero value becomes true.
            writeNullableInt(canSwap?.let { if (it) 1 else 0 })

            writeNullableInt(canRemove?.let { if (it) 1 else 0 })

            // freetextLabel is the only string read back without !!, so it may be null.
            writeString(freetextLabel)

            // The count goes first so the reader knows how many key and value pairs follow.
            // writeValue throws for value types that Parcel cannot marshal.
            writeInt(filters.size)
            filters.forEach {
                writeString(it.key)
                writeValue(it.value)
            }
        }
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<ProductChoice> = object : Parcelable.Creator<ProductChoice> {
            @Suppress("NON_FINAL_MEMBER_IN_OBJECT")
            override fun createFromParcel(parcel: Parcel): ProductChoice {
                with(parcel) {
                    // The arguments are positional and follow the constructor order, which is also
                    // the order in which writeToParcel writes them.
                    return ProductChoice(
                        readInt(),
                        readString()!!,
                        readString()!!,
                        readLong(),
                        readString()!!,
                        readNullableInt(),
                        readString()!!,
                        readNullableInt(),
                        readInt(),
                        readNullableInt(),
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        readInt(),
                        if (readInt() == 0) null else ChoiceParentAttribute.CREATOR.createFromParcel(this),
                        readInt() != 0,
                        readString()!!,
                        readDouble(),
                        readNullableInt(),
                        readNullableInt()?.let { it != 0 },
                        readNullableInt()?.let { it != 0 },
                        readString(),
                        readInt().let { size ->
                            val map = LinkedHashMap<String?, Any?>(size)
                            // LinkedHashMap keeps the entries in the order they were written. The
                            // class loader is passed so readValue can rebuild nested Parcelable
                            // values.
                            repeat(size) { map[readString()] = readValue(ProductChoice::class.java.classLoader) }
                            map as MutableMap<String, Any>
                        }
                    )
                }
            }

            @Suppress("NON_FINAL_MEMBER_IN_OBJECT")
            override fun newArray(size: Int): Array<ProductChoice?> {
                return arrayOfNulls(size)
            }
        }
    }
}

// A nullable int is written as a presence flag (0 or 1) followed by the value when present
private fun Parcel.writeNullableInt(value: Int?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeInt(value)
    }
}

/**
 * A zero flag returns null without reading another int. Any other flag reads the following int as
 * the value.
 */
private fun Parcel.readNullableInt(): Int? = if (readInt() == 0) null else readInt()
