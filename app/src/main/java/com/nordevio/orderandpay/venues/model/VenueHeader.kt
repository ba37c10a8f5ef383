package com.nordevio.orderandpay.venues.model

/**
 * Model class to represent header in venue list
 */
data class VenueHeader(val headerText: String) : VenueViewType {
    /**
     * HEADER keeps this row apart from VENUE and VISITED_VENUE rows.
     */
    override fun viewType(): Int = VenueViewType.HEADER
}
