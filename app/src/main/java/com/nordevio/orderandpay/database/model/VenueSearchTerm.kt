package com.nordevio.orderandpay.database.model

import searchadapter.SearchableItem

/**
 * @param searchTerm the search term.
 * @param timestamp time in milliseconds; defaults to the time of creation.
 */
data class VenueSearchTerm(
        val searchTerm: String,
        val timestamp: Long = System.currentTimeMillis()
) : SearchableItem {

    /**
     * The search adapter uses view type 1 to lay out venue search terms.
     */
    override fun searchAdapterViewType() = 1
}
