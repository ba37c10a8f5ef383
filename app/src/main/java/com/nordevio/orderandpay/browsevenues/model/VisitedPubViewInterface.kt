/*
 * Wraps another SearchViewInterface so that it shows as a visited pub row. Only the view type is
 * replaced, with 6, and every other member forwards to the wrapped venue.
 */
package com.nordevio.orderandpay.browsevenues.model

import com.nordevio.orderandpay.search.adapters.SearchViewInterface

class VisitedPubViewInterface(val venue: SearchViewInterface) : SearchViewInterface {
    // View type of a visited pub row
    override fun searchViewType(): Int = 6
    /**
     * From here on, each member returns the wrapped venue's answer unchanged, so the wrapper and
     * its source report the same ids, texts, prices and distances.
     */
    override fun venueId(): Long = venue.venueId()
    override fun aleId(): Long = venue.aleId()
    override fun allowCollapse(): Boolean = venue.allowCollapse()
    override fun headerText(): String = venue.headerText()
    override fun mainText(): String = venue.mainText()
    override fun secondaryText(format: String): String = venue.secondaryText(format)
    override fun productId(): Long = venue.productId()
    override fun parentMenuId(): Int = venue.parentMenuId()
    override fun isExpanded(): Boolean = venue.isExpanded()
    /**
     * The wrapper keeps no expansion state of its own. Setting it changes the wrapped venue, and
     * isExpanded reads it back from there.
     */
    override fun setExpanded(value: Boolean) = venue.setExpanded(value)
    override fun height(): Int = venue.height()
    override fun distanceValueInMiles(): Double = venue.distanceValueInMiles()
    override fun distanceDisplay(isMilesPreferred: Boolean, format: String): String = venue.distanceDisplay(isMilesPreferred, format)
    override fun shouldShowDistance(): Boolean = venue.shouldShowDistance()
    override fun price(): String? = venue.price()
    override fun calories(): String? = venue.calories()
    override fun isAleActive(): Boolean = venue.isAleActive()
    override fun hasPromotionalPrice(): Boolean = venue.hasPromotionalPrice()
    override fun textToSearch(): String = venue.textToSearch()
    override fun menuViewType(): Int = venue.menuViewType()
}
