/*
 * Wraps another search item so it shows as a visited-pub entry: it reports search view type 6 and
 * forwards every other SearchViewInterface member to the wrapped venue. Expansion state stays in
 * the venue, so setExpanded through the wrapper changes the venue itself.
 */
package com.nordevio.orderandpay.venues.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.nordevio.orderandpay.search.adapters.SearchViewInterface

class VisitedPubViewInterface(val venue: SearchViewInterface) : SearchViewInterface {

    companion object {
        const val VISITED_PUB_HEADER = 6
    }

    /**
     * This is the only member not taken from the wrapped venue.
     */
    override fun searchViewType() = VISITED_PUB_HEADER

    @JsonIgnore
    override fun isAleActive() = venue.isAleActive()
    override fun aleId() = venue.aleId()
    override fun price() = venue.price()
    override fun calories() = venue.calories()
    override fun headerText() = venue.headerText()
    override fun height() = venue.height()
    override fun mainText() = venue.mainText()
    override fun allowCollapse() = venue.allowCollapse()
    override fun isExpanded() = venue.isExpanded()
    override fun setExpanded(value: Boolean) = venue.setExpanded(value)
    override fun menuViewType() = venue.menuViewType()
    override fun textToSearch() = venue.textToSearch()
    override fun productId() = venue.productId()
    override fun parentMenuId() = venue.parentMenuId()
    override fun venueId() = venue.venueId()
    /**
     * The format is passed through unchanged; the default setting-based format applies only when a
     * caller omits it, because Kotlin overrides inherit the interface's default.
     */
    override fun secondaryText(format: String) = venue.secondaryText(format)
    override fun distanceValueInMiles() = venue.distanceValueInMiles()
    override fun shouldShowDistance() = venue.shouldShowDistance()
    override fun distanceDisplay(isMilesPreferred: Boolean, format: String) = venue.distanceDisplay(isMilesPreferred, format)
    override fun hasPromotionalPrice() = venue.hasPromotionalPrice()
}
