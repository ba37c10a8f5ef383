/*
 * Holds one product's dietary information as read by Jackson, with empty defaults; tabs supplies
 * one pager tab each.
 */
package com.nordevio.orderandpay.order.dietaryinfo.model

import com.fasterxml.jackson.annotation.JsonProperty

internal data class DietaryInformation(
    @JsonProperty("productName") val productName: String = "",
    @JsonProperty("pageTitle") val pageTitle: String = "",
    @JsonProperty("productDescription") val productDescription: String = "",
    @JsonProperty("tabs") val tabs: List<DietarySubmenuInformation> = listOf()
)
