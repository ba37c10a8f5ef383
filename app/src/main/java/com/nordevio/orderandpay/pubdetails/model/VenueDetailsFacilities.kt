/*
 * Holds a facility's display name and icon as nullable strings, each defaulting to an empty
 * string.
 */
package com.nordevio.orderandpay.pubdetails.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenueDetailsFacilities(
        @JsonProperty("displayName")
        val displayName: String? = "",
        @JsonProperty("icon")
        val icon: String? = ""
)
