/*
 * Holds one featured product entry read by Jackson and turns its productId into a menu Product.
 * price has no JsonProperty, so it is matched by property name and may be null.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import com.nordevio.orderandpay.order.menu.model.Product
import utils.getMenuProduct

data class FeaturedProduct(
    @JsonProperty("height") val height: String,
    @JsonProperty("image") val image: String,
    @JsonProperty("productID") val productId: String,
    @JsonProperty("startTime") val startTime: String,
    @JsonProperty("endTime") val endTime: String,
    val price: String?
) : FilterableContent()  {
    fun toProduct(): Product? = getMenuProduct(productId)
}
