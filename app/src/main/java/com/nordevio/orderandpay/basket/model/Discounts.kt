/*
 * Wraps the JSON discounts array of Discount entries, empty by default.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Discounts(
        @JsonProperty("discounts") val discounts: List<Discount> = listOf()
)
