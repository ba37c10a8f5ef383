/*
 * Holds one add-on for basket tracking; every field may be null.
 */
package com.nordevio.orderandpay.basket.model

data class BasketTrackingAddOn(
    val name: String?,
    val price: Double?,
    val id: String?,
    val description: String?,
    val qty: Int?,
)
