/*
 * Supplies a MenuModels.Item that holds only a height and a view type chosen by the caller, for a
 * blank spacer row in a menu list. All of its text is empty, and its ids, price and distance are
 * zero or off.
 */
package com.nordevio.orderandpay.order.menu.viewmodel

import app.order.core.menu.models.MenuModels

class MenuSpacerHeaderViewModel(val height: Int, private val menuViewType: Int) : MenuModels.Item {

    override fun venueId() = 0L

    override fun parentMenuId() = 0

    override fun productId() = 0L

    override fun menuViewType() = menuViewType

    override fun searchViewType() = 5

    override fun mainText() = ""

    override fun secondaryText(format: String) = ""

    override fun price() = ""

    /**
     * This is the only value taken from the spacer's state, and it is passed through unchanged.
     */
    override fun height() = height

    override fun calories() = ""

    override fun distanceValueInMiles() = 0.0

    override fun shouldShowDistance() = false

    override fun distanceDisplay(shouldShowDirectionArrow: Boolean, format: String) = ""

}
