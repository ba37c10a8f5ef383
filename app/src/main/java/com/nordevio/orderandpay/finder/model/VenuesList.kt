/*
 * Holds the venue list read from JSON, defaulting to empty.
 */
package com.nordevio.orderandpay.finder.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenuesList(
        @JsonProperty("venues")
        val venues: List<ListVenue> = emptyList()
)
