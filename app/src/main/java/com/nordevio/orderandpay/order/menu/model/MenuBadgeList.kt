/*
 * Wraps the JSON "badges" array as a list of MenuItemBadge, with no default value.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class MenuBadgeList(
    @JsonProperty("badges")
    val badges: List<MenuItemBadge>
)
