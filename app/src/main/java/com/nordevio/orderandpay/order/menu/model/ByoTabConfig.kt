/*
 * Jackson builds this tab configuration from JSON, and all three strings, title key, asset name
 * and filter key, are required.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ByoTabConfig(

        @param:JsonProperty("titleKey")
        val titleKey: String,

        @param:JsonProperty("assetName")
        val assetName: String,

        @param:JsonProperty("filterKey")
        val filterKey: String

)
