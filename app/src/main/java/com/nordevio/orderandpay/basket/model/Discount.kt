/*
 * Links a discount code to the product ids it applies to, read from JSON.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Discount(
        @JsonProperty("products") val products: List<Long>,
        @JsonProperty("discountCode") val discountCode: Int
)
