/*
 * Holds one option's name, description and free text, all non-null strings.
 */
package com.nordevio.orderandpay.basket.model

data class BasketTrackingOption(
    val name: String,
    val description: String,
    val freeText: String,
)
