/*
 * Holds one chosen item's name, price and id, all non-null.
 */
package com.nordevio.orderandpay.basket.model

data class BasketTrackingChoice(
    val name: String,
    val price: Double,
    val id: String,
)
