/*
 * Holds the ListVenue entries read from the JSON field venues, defaulting to empty.
 */
package com.nordevio.orderandpay.browsevenues.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenuesList(
    @JsonProperty("venues")
    val venues: List<ListVenue> = listOf()
)
