/*
 * Jackson-bound list of drawer menu items, empty when menu is absent.
 */
package com.nordevio.orderandpay.base.model

import com.fasterxml.jackson.annotation.JsonProperty

data class DrawerMenu(
    @JsonProperty("menu")
    val menu: List<DrawerMenuItem> = listOf()
)
