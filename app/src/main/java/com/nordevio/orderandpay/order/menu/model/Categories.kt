/*
 * Menu page settings that Jackson maps from JSON. Every constructor field has a default, so a
 * missing key gives an empty string, false, zero or a null supplements. The menus list is a body
 * property that Jackson sets by its "menus" key, and deepCopy rebuilds it by calling each Menu's
 * own deepCopy.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Categories(
    @JsonProperty("pageTitle")
    val pageTitle: String = "",
    @JsonProperty("showVenue")
    val showVenue: Boolean = false,
    @JsonProperty("venueInfoAction")
    val venueInfoAction: String = "",
    @JsonProperty("showSearchBar")
    val showSearchBar: Boolean = false,
    @JsonProperty("siteId")
    val siteId: Int = 0,
    @JsonProperty("venueId")
    val venueId: Int = 0,
    @JsonProperty("salesAreaId")
    val salesAreaId: Int = 0,
    @JsonProperty("waitTime")
    val waitTime: Int = 0,
    @JsonProperty("updateTime")
    val menuLastUpdated: Long = 0L,
    @JsonProperty("supplements")
    val supplements: Supplements? = null,
) {

    /**
     * Data classes use only constructor properties in equals and hashCode, so two Categories that
     * differ only in menus compare equal.
     */
    @JsonProperty("menus")
    var menus: MutableList<Menu> = mutableListOf()

    // menus is not a constructor property, so copy() leaves it empty and it is filled in afterwards
    fun deepCopy(): Categories = copy().also { categories ->
        categories.menus = menus.map { menu ->
            menu.deepCopy()
        }.toMutableList()
    }
}
