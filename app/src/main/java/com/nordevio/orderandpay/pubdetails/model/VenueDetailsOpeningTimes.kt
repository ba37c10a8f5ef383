/*
 * Holds a label, a date and a times text as nullable strings, each defaulting to an empty string.
 */
package com.nordevio.orderandpay.pubdetails.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenueDetailsOpeningTimes(
        @JsonProperty("label")
        val label: String? = "",
        @JsonProperty("date")
        val date: String? = "",
        @JsonProperty("times")
        val times: String? = ""
)
