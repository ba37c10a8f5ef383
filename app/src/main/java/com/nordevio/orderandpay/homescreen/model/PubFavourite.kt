/*
 * Holds a favourite product reference with a numeric productId, read by Jackson and filterable
 * through FilterableContent.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import com.nordevio.orderandpay.order.menu.model.Product
import utils.getMenuProduct

data class PubFavourite(
    @JsonProperty("productID") val productId: Long
) : FilterableContent() {
    /**
     * Returns whatever getMenuProduct gives for the Long id, which may be null.
     */
    fun toProduct(): Product? = getMenuProduct(productId)
}
