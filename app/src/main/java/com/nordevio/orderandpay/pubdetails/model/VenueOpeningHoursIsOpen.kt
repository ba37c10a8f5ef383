/*
 * Holds whether the venue is open now, defaulting to false, plus today's opening and closing text,
 * which default to empty strings.
 */
package com.nordevio.orderandpay.pubdetails.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenueOpeningHoursIsOpen(
        @JsonProperty("isCurrentlyOpen")
        val isCurrentlyOpen: Boolean = false,
        @JsonProperty("openToday")
        val openToday: String? = "",
        @JsonProperty("closeToday")
        val closeToday: String? = ""
)
