/*
 * Pairs a title with a nullable list of opening-time entries, defaulting to an empty title and an
 * empty list.
 */
package com.nordevio.orderandpay.pubdetails.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenueDetailsSpecialOpeningTimes(
        @JsonProperty("title")
        val title: String? = "",
        @JsonProperty("dates")
        val dates: List<VenueDetailsOpeningTimes>? = emptyList()
)
