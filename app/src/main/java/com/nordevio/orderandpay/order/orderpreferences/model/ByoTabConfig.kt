/*
 * Holds three required, non-null strings read from JSON: a title key, an asset name and a filter
 * key.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ByoTabConfig(
        @JsonProperty("titleKey")
        val titleKey: String,
        @JsonProperty("assetName")
        val assetName: String,
        @JsonProperty("filterKey")
        val filterKey: String
)
