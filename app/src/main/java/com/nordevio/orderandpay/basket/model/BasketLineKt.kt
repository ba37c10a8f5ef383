/*
 * Builds the innermost option line for a sub-choice; the JvmName annotation exposes this top-level
 * function to Java as a static method on BasketLineKt.
 */
@file:JvmName("BasketLineKt")

package com.nordevio.orderandpay.basket.model

import com.nordevio.orderandpay.order.menu.model.ProductChoice
import core.helpers.ContextHelper

/**
 * The child line copies quantity, portion and choice index like its parent but carries the
 * option's own name, display record and product id.
 */
fun generateSubChoices(
    basketProduct: BasketProduct,
    choiceId: Long,
    productChoice: ProductChoice,
): BasketLine {
    return BasketLine(
        quantity = basketProduct.quantity,
        portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
        choiceIndex = ContextHelper.orZero(basketProduct.product.choices?.indexOfFirst { it.choiceId == choiceId }),
        eposName = productChoice.eposName,
        displayRecordId = productChoice.displayRecordId,
        ingredientId = productChoice.productId,
    )
}
