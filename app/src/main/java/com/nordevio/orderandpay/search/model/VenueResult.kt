/*
 * Holds one venue search entry mapped by Jackson from JSON, with venue ids and coordinates.
 */
package com.nordevio.orderandpay.search.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each field is nullable, so callers must handle null despite the defaults.
 */
data class VenueResult(
    @JsonProperty("headerText")
    val headerText: String? = "",

    @JsonProperty("displayName")
    val displayName: String? = "",

    @JsonProperty("venues")
    val venues: List<Long>? = emptyList(),

    @JsonProperty("type")
    val type: String? = "",

    @JsonProperty("long")
    val long: Double? = 0.0,

    @JsonProperty("lat")
    val lat: Double? = 0.0)
