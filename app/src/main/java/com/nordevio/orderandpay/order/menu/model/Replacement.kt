/*
 * Pairs a key with an asset name, both read from JSON.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Replacement(
    @JsonProperty("key") val key: String,
    @JsonProperty("assetName") val assetName: String,
)
