package com.nordevio.orderandpay.venues.mixedscreen

import com.nordevio.orderandpay.venues.model.Venue

/** What the venues map reports: a venue's info asked for, a venue chosen, the map to refresh. */
interface MapInfoWindowCallback {
    fun onInfoClicked(venue: Venue)
    fun onVenueSelected(venue: Venue)
    fun refreshMap()
}
