/*
 * Holds one basket product's order selections: keyed choices, portion, add-ons, till requests, a
 * drink with its own choices and portion, and lists of Long ids. It is Parcelable so it can travel
 * in Android bundles, while the combined till-request list is rebuilt from the two request lists
 * on each read and is not parcelled.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcelable
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.Portion
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * Every property is a mutable var in the constructor, so equals and hashCode change whenever a
 * field is edited.
 */
@Parcelize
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

    // Always derived from the mandatory and non-mandatory requests; the stored value is never read.
    @IgnoredOnParcel
    var commonTillRequests: List<CommonTillRequestChoice> = emptyList()
        get() = mandatoryCommonTillRequests + nonMandatoryCommonTillRequests

    /**
     * Returns true only when both immediately invoked checks pass, and && skips the second when
     * the first fails.
     */
    fun addonsQuantityMatch(addons: MutableList<ProductChoice>) : Boolean {
        // First the lists must be equal element by element in order; then each own add-on is
        // matched to the first argument entry with the same productId, so productId 5 with
        // quantity 2 on both sides passes, and an empty own list passes that second check.
        return { this.addons == addons }() && { this.addons.all { myChoice ->  addons.firstOrNull { it.productId == myChoice.productId }?.quantity == myChoice.quantity } }()
    }
}
