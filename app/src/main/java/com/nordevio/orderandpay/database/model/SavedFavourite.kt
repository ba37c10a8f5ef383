/*
 * Stores a favourited product and presents it as a list cell. The secondary constructor copies a
 * menu Product's fields and records the current time. `menuProduct` and `availability` are set
 * afterwards; they change where the title comes from, the cell height and whether the cell counts
 * as available.
 */
package com.nordevio.orderandpay.database.model

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.Product
import utils.ViewUtils
import extensions.dpToPx
import wc.ProductAvailability.Availability
import xb.ListCellAdapter.ListCellItem

data class SavedFavourite(

    val productId: Long,

    val variantId: String,
    var freeText: String,
    var title: String,
    var description: String,
    var calories: String,
    var timestamp: Long

) : ListCellItem {

    var menuProduct: Product? = null

    var availability: Availability = Availability.AVAILABLE

    /**
     * A blank variantId falls back to the product id as text.
     */
    override val id: String
        get() = if (variantId.isBlank()) productId.toString() else variantId

    // Base height grows with title lines (capped), plus room for promo text and the unavailable notice
    override val cellHeight: Int
        get() =
        (ViewUtils.countLines(
            menuProduct?.displayName ?: title,
            140.dpToPx(),
            R.style.nwsMainTitle3Font) * 15)
            .coerceAtMost(45) + 150 +
        when {

            // Example: three title lines give 45, plus 150, plus 15 for promo text, plus 15 when
            // unavailable, for 225.
            menuProduct?.promoText.isNullOrBlank().not() -> 15
            else -> 0
        } +
            when {
            isAvailable.not() -> 15
            else -> 0
        }

    override val isAvailable: Boolean
        get() = availability == Availability.AVAILABLE

    /**
     * freeText becomes empty when the product has none.
     */
    constructor(product: Product) : this(
        productId = product.productId,
        variantId = product.variantId,
        freeText = product.freeText.orEmpty(),
        title = product.displayName,
        description = product.description,
        calories = product.displayCalories,
        timestamp = System.currentTimeMillis())
}
