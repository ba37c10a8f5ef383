/*
 * Describes one basket line for tracking, joining its choices, swaps, options, add-ons and byob
 * items as lists of the smaller models.
 */
package com.nordevio.orderandpay.basket.model

data class BasketTrackingProduct(
    val id: String,
    val name: String,
    val description: String,
    val qty: Int,
    val special: Boolean,
    val price: Double,
    val portionId: Int,
    val portionName: String,
    val menuId: Int,
    val menuName: String,
    val promo: String,
    val choices: List<BasketTrackingChoice>,
    val swaps: List<BasketTrackingSwap>,
    val options: List<BasketTrackingOption>,
    val addOns: List<BasketTrackingAddOn>,
    val byobItems: List<BasketTrackingAddOn>,
    val orderedFrom: OrderedFrom,
    val specialCode: Int?,
    val uniqueId: String?,
    val buyNowPresented: Boolean,
)
