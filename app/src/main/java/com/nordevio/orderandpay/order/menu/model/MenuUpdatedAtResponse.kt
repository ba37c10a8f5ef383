/*
 * Holds the updatedAt JSON value as a Long, bound by Jackson.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class MenuUpdatedAtResponse constructor(
    @param:JsonProperty("updatedAt")
    val updatedAtInSeconds: Long
)
