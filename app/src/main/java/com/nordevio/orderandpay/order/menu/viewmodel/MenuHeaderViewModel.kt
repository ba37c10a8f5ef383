/*
 * Wraps a title and description as a MenuModels.Item so that a header row can sit in the same list
 * as menu entries. The caller chooses the view type, and every venue, product, price, size and
 * distance value is zero, empty or false.
 */
package com.nordevio.orderandpay.order.menu.viewmodel

import app.order.core.menu.models.MenuModels

class MenuHeaderViewModel(val title: String, val description: String, private val menuViewType: Int) : MenuModels.Item {

    override fun venueId() = 0L

    override fun parentMenuId() = 0

    override fun productId() = 0L

    override fun menuViewType() = menuViewType

    override fun searchViewType() = 5

    override fun mainText() = title

    /**
     * The format argument is ignored, and the description is returned unchanged.
     */
    override fun secondaryText(format: String) = description

    override fun price() = ""

    override fun height() = 0

    override fun calories() = ""

    override fun distanceValueInMiles() = 0.0

    override fun shouldShowDistance() = false

    override fun distanceDisplay(shouldShowDirectionArrow: Boolean, format: String) = ""

}
