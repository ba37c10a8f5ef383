/*
 * Holds one swap's name, description and free text, matching the option model.
 */
package com.nordevio.orderandpay.basket.model

data class BasketTrackingSwap(
    val name: String,
    val description: String,
    val freeText: String,
)
