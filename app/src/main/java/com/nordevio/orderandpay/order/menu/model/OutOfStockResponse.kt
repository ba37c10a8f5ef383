/*
 * Holds the product ids from the oosProducts JSON key; the constructor defaults to an empty list.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class OutOfStockResponse constructor(
    @param:JsonProperty("oosProducts")
    val oosProductIds: List<Long> = listOf()
)
