/*
 * Maps the zonal menus reply with Jackson, exposing the numeric canPlaceOrder flag as a Boolean
 * that is true only for 1.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class ZonalMenusResponse(
    @JsonProperty("canPlaceOrder") val _canPlaceOrder: Int = 0,
    @JsonProperty("menus") val menus: List<ZonalMenu> = emptyList()
) {
    @JsonIgnore
    val canPlaceOrder: Boolean = _canPlaceOrder == 1
}
