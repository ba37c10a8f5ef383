/*
 * Holds one country's venues and groups them by subGroup in key-sorted order.
 */
package com.nordevio.orderandpay.venues.model

data class VenuesByCountry(
    val sortingOrder: Int,
    val country: String,
    val allVenues: List<Venue>
) {
    val subGroupedVenues: Map<String, List<Venue>> =
        allVenues.groupBy { it.subGroup }.toSortedMap()
}
