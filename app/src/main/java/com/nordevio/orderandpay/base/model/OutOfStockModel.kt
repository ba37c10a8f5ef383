/*
 * Holds a stock-check response that Jackson maps from JSON keys: out-of-stock product ids plus
 * timing values in seconds. Every field is nullable, with a zero or empty default.
 */
package com.nordevio.orderandpay.base.model

import com.fasterxml.jackson.annotation.JsonProperty

data class OutOfStockModel(
    @JsonProperty("iOrderId")
    val iOrderId: Int? = 0,
    @JsonProperty("lastUpdated")
    val lastUpdated: Long? = 0,
    @JsonProperty("callBackTimeInSeconds")
    val callBackTimeInSeconds: Long? = 0,
    @JsonProperty("validUntil")
    val validUntilInSeconds: Long? = 0,
    @JsonProperty("menuLastUpdated")
    val menuLastUpdated: Long? = 0,
    @JsonProperty("oosProducts")
    val oosProducts: List<Long>? = emptyList()
)
