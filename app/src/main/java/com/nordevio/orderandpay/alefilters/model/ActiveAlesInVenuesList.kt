/*
 * Maps a JSON "ales" array to Long ids, an empty list by default.
 */
package com.nordevio.orderandpay.alefilters.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ActiveAlesInVenuesList(@JsonProperty("ales") val ales: List<Long> = listOf())
