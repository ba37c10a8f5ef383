/*
 * Wraps the products array of a featured products response for Jackson.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty

data class FeaturedProducts(
    @JsonProperty("products") val products: List<FeaturedProduct>
)
