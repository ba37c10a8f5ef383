/*
 * Holds pub ids read from JSON "pubs"; it is not Parcelable.
 */
package com.nordevio.orderandpay.alefinder.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenueIdsForAleIds(@JsonProperty("pubs") val pubs: List<Long>)
