/*
 * Pairs a display text with an action string, both bound from JSON.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ActionLabel(
    @JsonProperty("text") val text: String,
    @JsonProperty("action") val action: String
)
