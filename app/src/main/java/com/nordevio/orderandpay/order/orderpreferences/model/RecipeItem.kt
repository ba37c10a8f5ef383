package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcelable
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import extensions.orFalse
import extensions.orZero
import extensions.then
import kotlinx.parcelize.Parcelize
import recipeviews.SwapsHost as SwapCallback

@Parcelize
data class RecipeItem(val productChoice: ProductChoice, var quantity: Int) : Parcelable {
    // Swappable items depend on the swaps left; removable ones may go back up to the recipe quantity.
    fun canAdd(callback: SwapCallback): Boolean =
        if (productChoice.canSwap.orFalse()) {
            // For swappable items quantity is not checked. Only the swap count limits adding.
            callback.availableSwaps > 0
        } else {
            productChoice.canRemove.orFalse() && quantity < productChoice.recipeQuantity.orZero()
        }

    /**
     * Null flags count as false. An item that can neither swap nor be removed never reduces,
     * whatever its quantity.
     */
    fun canReduce(): Boolean =
        ((productChoice.canSwap.orFalse() || productChoice.canRemove.orFalse()).then { quantity > 0 }) ?: false
}
