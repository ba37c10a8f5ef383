/*
 * Wraps the products array of a favourites response for Jackson.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty

data class PubFavourites(
    @JsonProperty("products") val products: List<PubFavourite>
)
