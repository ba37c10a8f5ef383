/*
 * Turns a basket product and its selected options into a tree of BasketLine records. The top-level
 * line's choiceLines hold one line per selected choice. A choice that names both a parent display
 * record and a parent ingredient gets an extra level: a parent line whose only child, built by
 * generateSubChoices, is the chosen option. Every secondary constructor delegates to the primary
 * one, so fields it doesn't pass keep their defaults of zero, empty string or empty list.
 */
package com.nordevio.orderandpay.basket.model

import com.nordevio.orderandpay.order.menu.model.ProductChoice
import core.helpers.ContextHelper

/**
 * A data class, so equality and copy cover every field, including the nested choiceLines lists.
 * Nullable ids default to 0 rather than null.
 */
data class BasketLine(
    var menuId: Int? = 0,
    var quantity: Int = 0,
    var id: Int = 0,
    var portionTypeId: Long = 0,
    var choiceId: Long? = 0,
    var choiceIndex: Int? = 0,
    var choiceLines: List<BasketLine> = emptyList(),
    var eposName: String = "",
    var messages: List<String> = emptyList(),
    var ingredientId: Long? = 0,
    var displayRecordId: Int? = 0,
    var iOrderDisplayId: Int? = 0,
    var tariffPrice: Int? = 0,
    var promotionId: Int? = 0,
    var amount: Int? = 0,
) {

    /**
     * Builds the product-level line, filling both id and displayRecordId from iOrderDisplayId.
     * Each preference choice entry is split into its choice id and chosen option. When preferences
     * or choices are null, choiceLines is empty.
     */
    constructor(basketProduct: BasketProduct) : this(
        menuId = basketProduct.product.parentMenuId,
        quantity = basketProduct.quantity,
        id = basketProduct.product.iOrderDisplayId,
        // A portion id of -1 falls back to the product's default portion
        portionTypeId = ContextHelper.then(
            basketProduct.preferences?.portion?.id != -1L,
            basketProduct.preferences?.portion?.id,
        ) ?: basketProduct.product.defaultPortionId,
        choiceLines = basketProduct.preferences
            ?.choices
            ?.map { (choiceId, productChoice) ->
                if ((productChoice.parentAtt?.parentDisplayRecordId != null) &&
                    (productChoice.parentAtt?.parentIngredientId != null)
                ) {
                    // Both parent ids present means the option belongs under a parent attribute.
                    // For example, ids 5 and 9 give a wrapper line carrying 5 and 9 whose single
                    // child is the option itself.
                    BasketLine(
                        basketProduct = basketProduct,
                        choiceId = choiceId,
                        productChoice = productChoice,
                        isSubchoice = true,
                    )
                } else {
                    // Without both parent ids, the option becomes a flat choice line.
                    BasketLine(
                        basketProduct = basketProduct,
                        choiceId = choiceId,
                        productChoice = productChoice,
                    )
                }
            }
            ?.toMutableList() ?: emptyList(),
        eposName = basketProduct.product.eposName,
        messages = basketProduct.createMessages(),
        ingredientId = basketProduct.product.productId,
        displayRecordId = basketProduct.product.iOrderDisplayId,
    )

    /**
     * choiceIndex is the position of choiceId in the product's choice list. indexOfFirst gives -1
     * when nothing matches, and the whole expression is null when choices is null; either result
     * then passes through orZero. menuId and id stay 0.
     */
    constructor(
        basketProduct: BasketProduct,
        choiceId: Long,
        productChoice: ProductChoice,
    ) : this(
        quantity = basketProduct.quantity,
        portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
        choiceId = choiceId,
        choiceIndex = ContextHelper.orZero(basketProduct.product.choices?.indexOfFirst { it.choiceId == choiceId }),
        eposName = productChoice.eposName,
        displayRecordId = productChoice.displayRecordId,
        ingredientId = productChoice.productId,
    )

    /**
     * Reads displayRecordId and ingredientId from the product's own choice definition, matched by
     * choiceId and then productId, and takes the parentAtt values found there. Either field is
     * null if any step finds no match. eposName stays empty, because the option's name lives on
     * the single child line.
     */
    constructor(
        basketProduct: BasketProduct,
        choiceId: Long,
        productChoice: ProductChoice,
        isSubchoice: Boolean,
    ) : this(
        quantity = basketProduct.quantity,
        portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
        choiceId = choiceId,
        choiceIndex = ContextHelper.orZero(basketProduct.product.choices?.indexOfFirst { it.choiceId == choiceId }),
        choiceLines = listOf(generateSubChoices(basketProduct, choiceId, productChoice)),
        displayRecordId = basketProduct.product.choices
            ?.firstOrNull { it.choiceId == choiceId }
            ?.productChoices
            ?.firstOrNull { it.productId == productChoice.productId }
            ?.parentAtt
            ?.parentDisplayRecordId,
        ingredientId = basketProduct.product.choices
            ?.firstOrNull { it.choiceId == choiceId }
            ?.productChoices
            ?.firstOrNull { it.productId == productChoice.productId }
            ?.parentAtt
            ?.parentIngredientId,
    )

    /**
     * Builds a line straight from one option, with quantity defaulting to the product's. It sets
     * iOrderDisplayId instead of displayRecordId and leaves choiceId and choiceIndex at 0.
     */
    constructor(
        basketProduct: BasketProduct,
        productChoice: ProductChoice,
        quantity: Int = basketProduct.quantity,
    ) : this(
        menuId = basketProduct.product.parentMenuId,
        quantity = quantity,
        portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
        choiceLines = mutableListOf(),
        eposName = productChoice.eposName,
        iOrderDisplayId = productChoice.iOrderDisplayId,
        ingredientId = productChoice.productId,
    )
}
