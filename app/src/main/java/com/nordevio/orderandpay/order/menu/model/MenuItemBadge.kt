/*
 * Holds one badge record read by Jackson, with each constructor parameter bound to the JSON key of
 * the same name and the colours kept as raw strings.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class MenuItemBadge(
    @param:JsonProperty("badge")
    val badge: String,
    @param:JsonProperty("text")
    val text: String,
    @param:JsonProperty("textColour")
    val textColour: String,
    @param:JsonProperty("backgroundColour")
    val backgroundColour: String,
    @param:JsonProperty("ranking")
    val ranking: Int
)
