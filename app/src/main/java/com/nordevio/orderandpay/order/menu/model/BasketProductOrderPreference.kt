/*
 * Holds one basket product's order choices (choices, portion, add-ons, till requests, a drink with
 * its own choices and portion, and build-your-own selections) and lets Android pass them between
 * components as a Parcel. writeToParcel flattens the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. commonTillRequests
 * is derived from the mandatory and non-mandatory lists rather than stored.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

data class BasketProductOrderPreference(
    var choices: MutableMap<Long, ProductChoice> = mutableMapOf(),
    var portion: Portion = Portion(),
    var additionalPortionChoices: MutableList<Option> = mutableListOf(),
    var addons: MutableList<ProductChoice> = mutableListOf(),
    var mandatoryCommonTillRequests: MutableList<CommonTillRequestChoice> = mutableListOf(),
    var nonMandatoryCommonTillRequests: MutableList<CommonTillRequestChoice> = mutableListOf(),
    var drink: Product = Product(),
    var drinkChoices: MutableMap<Long, ProductChoice> = mutableMapOf(),
    var drinkPortion: Portion = Portion(),
    var drinkAdditionalPortionChoices: MutableList<Option> = mutableListOf(),
    var byoIncludedItems: MutableList<Long> = mutableListOf(),
    var byoAddonItems: MutableList<Long> = mutableListOf(),
    var byoSelections: OrderPreferencesByoSelections? = null
) : Parcelable {
    /**
     * Reads must match writeToParcel field for field and in the same order, so adding or moving a
     * field means changing both places.
     */
    constructor(source: Parcel) : this(
        source.readHashMap(ProductChoice::class.java.classLoader) as MutableMap<Long, ProductChoice>,
        source.readParcelable<Portion>(Portion::class.java.classLoader),
        source.createTypedArrayList(Option.CREATOR),
        source.createTypedArrayList(ProductChoice.CREATOR),
        source.createTypedArrayList(CommonTillRequestChoice.CREATOR),
        source.createTypedArrayList(CommonTillRequestChoice.CREATOR),
        source.readParcelable<Product>(Product::class.java.classLoader),
        source.readHashMap(ProductChoice::class.java.classLoader) as MutableMap<Long, ProductChoice>,
        source.readParcelable<Portion>(Portion::class.java.classLoader),
        source.createTypedArrayList(Option.CREATOR),
        source.createLongArray()?.toMutableList() ?: mutableListOf(),
        source.createLongArray()?.toMutableList() ?: mutableListOf(),
        source.readParcelable<OrderPreferencesByoSelections>(
            OrderPreferencesByoSelections::class.java.classLoader
        )
    )

    // Always read as the union of mandatory and non-mandatory requests; the stored value is not returned.
    var commonTillRequests: MutableList<CommonTillRequestChoice> = mutableListOf()
        get() = mandatoryCommonTillRequests.union(nonMandatoryCommonTillRequests).toMutableList()
        set(tillRequests) {
            // The getter builds an insertion-ordered set, so mandatory requests come first and a
            // request equal to one already seen appears only once.
            field = tillRequests
        }

    /**
     * The two build-your-own id lists go out as long arrays; on reading, a null array becomes an
     * empty list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeMap(choices)
        writeParcelable(portion, 0)
        writeTypedList(additionalPortionChoices)
        writeTypedList(addons)
        writeTypedList(mandatoryCommonTillRequests)
        writeTypedList(nonMandatoryCommonTillRequests)
        writeParcelable(drink, 0)
        writeMap(drinkChoices)
        writeParcelable(drinkPortion, 0)
        writeTypedList(drinkAdditionalPortionChoices)
        // For example, ids [3, 7] are written as a two-element long array and read back as the
        // mutable list [3, 7].
        writeLongArray(byoIncludedItems.toLongArray())
        writeLongArray(byoAddonItems.toLongArray())
        writeParcelable(byoSelections, 0)
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name to
         * rebuild the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BasketProductOrderPreference> =
            object : Parcelable.Creator<BasketProductOrderPreference> {
                override fun createFromParcel(source: Parcel): BasketProductOrderPreference =
                    BasketProductOrderPreference(source)

                // Returns an array of the requested size filled with nulls, which the caller fills
                // in.
                override fun newArray(size: Int): Array<BasketProductOrderPreference?> =
                    arrayOfNulls(size)
            }
    }
}
