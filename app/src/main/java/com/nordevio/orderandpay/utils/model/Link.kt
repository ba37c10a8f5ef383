/*
 * Jackson-mapped link holding display text, an optional colour and an action.
 */
package com.nordevio.orderandpay.utils.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Link(
    @JsonProperty("text") val text: String,
    @JsonProperty("colour") val colour: String?,
    @JsonProperty("action") val action: String
)
