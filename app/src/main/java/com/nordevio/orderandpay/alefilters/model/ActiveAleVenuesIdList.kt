/*
 * Maps a JSON "pubs" array to Long ids, an empty list by default.
 */
package com.nordevio.orderandpay.alefilters.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ActiveAleVenuesIdList(@JsonProperty("pubs") val pubs: List<Long> = listOf())
