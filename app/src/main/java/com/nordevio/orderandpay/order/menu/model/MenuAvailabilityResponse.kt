/*
 * Maps an availability response whose ordering flags arrive as integers, and exposes them as
 * booleans alongside the wait time.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class MenuAvailabilityResponse(
    @JsonProperty("canOrder")
    private val _canOrder: Int = 0,
    @JsonProperty("canPlaceOrder")
    private val _canPlaceOrder: Int = 0,
    @JsonProperty("waitTime")
    val waitTime: Int = 0
) {
    /**
     * True only when the raw value is exactly 1; a value of 0 or 2, or a missing field, gives
     * false.
     */
    @JsonIgnore
    val canOrder = _canOrder == 1
    @JsonIgnore
    val canPlaceOrder = _canPlaceOrder == 1
}
