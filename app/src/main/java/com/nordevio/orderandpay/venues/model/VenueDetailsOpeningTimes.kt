/*
 * Holds today's open state and opening and closing text, defaulting to closed with blank times.
 */
package com.nordevio.orderandpay.venues.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenueDetailsOpeningTimes(
    @JsonProperty("isCurrentlyOpen") val isCurrentlyOpen: Boolean = false,
    @JsonProperty("openToday") val openToday: String = "",
    @JsonProperty("closeToday") val closeToday: String = ""
)
