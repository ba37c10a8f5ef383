/*
 * Describes a coloured dot from JSON. Missing fields default to null, and colour defaults to 0.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ProductColourDot(
    @JsonProperty("iconName") val iconName: String? = null,
    @JsonProperty("text") val text: String? = null,
    @JsonProperty("colour") val colour: Int = 0
)
