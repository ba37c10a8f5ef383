/*
 * Groups a product with nullable preference choices and menu requests plus a swiped flag; it holds
 * no quantity, and every property can be reassigned.
 */
package com.nordevio.orderandpay.basket.model

import com.nordevio.orderandpay.order.menu.model.MenuRequest
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices

data class NoQuantityBasketProduct(
        var product: Product,
        var preferences: OrderPreferencesChoices?,
        var isProductSwiped: Boolean,
        var menuRequests: List<MenuRequest>?
)
