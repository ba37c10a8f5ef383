package com.nordevio.orderandpay.search.adapters

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore
import settings.NNSettingsString

@Keep
interface SearchViewInterface {

    /**
     * Text used for the header
     */
    fun headerText() = ""

    fun height() = 0

    /**
     * Used to display the main label of the cell
     */
    fun mainText() = ""

    /**
     * Whether the cell can be collapsed
     */
    fun allowCollapse() = false

    /**
     * If the cell has been expanded or not
     */
    fun isExpanded(): Boolean = true

    /**
     * Set the status of the cell to expand or collapse the children
     */
    fun setExpanded(value: Boolean) {}

    /**
     * The menu view type of the item, -1 when not overridden
     */
    fun menuViewType(): Int = -1

    /**
     * The view type of this search item
     */
    fun searchViewType(): Int

    /**
     * Used to display the secondary label of the cell
     * The default format is the "VenueListCellAddressFormat" setting.
     */
    fun secondaryText(format: String = NNSettingsString("VenueListCellAddressFormat")) = ""

    /**
     * This is used to filter and find search strings. Typically matches mainText unless this needs to be different
     */
    fun textToSearch() = ""

    /**
     * Identifies a product (inc. modifiers) in the menu
     */
    fun productId(): Long = 0

    /**
     * Identifies the parent (Product/Menu) of the current (Product/Menu)
     */
    fun parentMenuId(): Int = 0

    /**
     * Identifies a venue
     */
    fun venueId(): Long = 0

    fun aleId(): Long = 0

    fun calories(): String = ""

    fun hasPromotionalPrice(): Boolean = false

    fun distanceDisplay(isMilesPreferred: Boolean, format: String): String = ""

    fun price(): String = ""

    /**
     * This defaults to 0.0, and shouldShowDistance defaults to false, so no distance is shown
     * unless an implementation opts in.
     */
    fun distanceValueInMiles(): Double = 0.0

    fun shouldShowDistance(): Boolean = false

    /**
     * Without this, Jackson would read the getter as an "aleActive" property and serialize it.
     */
    @JsonIgnore
    fun isAleActive(): Boolean = false
}
