/*
 * Models a basket as a sealed family of lines for Jackson serialisation, with NON_NULL on two of
 * the classes so their unset fields are left out. BasketLine's first secondary constructor turns a
 * BasketProduct and its preferences into one line: each chosen option becomes a BasketChoiceLine,
 * and any custom choice is appended after them. Its second secondary constructor builds a flat
 * line for a single ProductChoice. BasketChoiceLine nests through its own choiceLines, at most two
 * levels deep in the code shown.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.nordevio.orderandpay.order.menu.model.ProductChoice

sealed class SealedBasket {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    data class BasketLine(
        val ingredientId: Long? = null,

        val eposName: String? = null,

        val portionTypeId: Long? = null,

        val displayRecordId: Int? = null,

        val id: Int? = null,

        val menuId: Int? = null,

        val quantity: Int? = null,

        val choiceLines: List<BasketChoiceLine>? = null,

        val tariffPrice: Int? = null,

        val promotionId: Int? = null,

        val amount: Int? = null,

        val messages: List<String>? = null,

        val discountId: Int? = null,

        val courseId: Int? = null,

        ) : SealedBasket() {

        /**
         * The portion is the preferred portion's id, or the product's defaultPortionId when none
         * is set, and every nested line repeats that rule. choiceLines is the mapped choices
         * followed by the custom-choice list. If preferences are null, both parts are empty, so
         * the result is an empty list rather than null.
         */
        constructor(basketProduct: BasketProduct) : this(
            ingredientId = basketProduct.product.productId,
            eposName = basketProduct.product.eposName,
            portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
            displayRecordId = basketProduct.product.iOrderDisplayId,
            menuId = basketProduct.product.menuId,
            quantity = basketProduct.quantity,
            messages = basketProduct.createMessages(),
            choiceLines = (basketProduct.preferences?.choices?.map { choice ->
                val childChoiceLines = mutableListOf<BasketChoiceLine>()
                // A choice with a parent attribute is sent as its parent, with the chosen product as a child line
                if(choice.value.productChoice.parentAtt != null) {
                    // This child line keeps the chosen product's own ingredient and display ids.
                    // It has the same portion, quantity and choiceId as the parent line, with no
                    // nested lines.
                    childChoiceLines.add(
                        BasketChoiceLine(
                            ingredientId = choice.value.productChoice.productId,
                            eposName = choice.value.productChoice.eposName,
                            portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
                            displayRecordId = choice.value.productChoice.displayRecordId,
                            quantity = basketProduct.quantity,
                            choiceId = choice.key.choiceId,
                            choiceLines = emptyList()
                        )
                    )
                }
                // The ids come from parentAtt when it is present, otherwise from the product
                // itself. choiceIndex is where the choice key sits in product.choices: a key found
                // at position 2 gives 2, and a missing key gives -1, which becomes null.
                BasketChoiceLine(
                    ingredientId =  choice.value.productChoice.parentAtt?.parentIngredientId ?: choice.value.productChoice.productId,
                    eposName = choice.value.productChoice.eposName,
                    portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
                    displayRecordId= choice.value.productChoice.parentAtt?.parentDisplayRecordId ?: choice.value.productChoice.displayRecordId,
                    quantity = basketProduct.quantity,
                    choiceId = choice.key.choiceId,
                    choiceIndex = basketProduct.product.choices.indexOf(choice.key).takeIf { it != -1 },
                    choiceLines = childChoiceLines
                )
            } ?: emptyList()) +
            (basketProduct.preferences?.customChoice?.productChoice?.let { customProduct ->
                val childChoiceLines = emptyList<BasketChoiceLine>()
                // A custom choice is attached to the product's first choice. When the product has
                // no choices, the custom choice is dropped and nothing is added.
                basketProduct.product.choices.firstOrNull()?.let {
                    // indexOfFirst matches the first choice's own choiceId, so the search stops at
                    // position 0 and choiceIndex is always 0 here.
                    listOf(
                        BasketChoiceLine(
                            ingredientId =  customProduct.parentAtt?.parentIngredientId ?: customProduct.productId,
                            eposName = customProduct.eposName,
                            portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
                            displayRecordId= customProduct.parentAtt?.parentDisplayRecordId ?: customProduct.displayRecordId,
                            quantity = basketProduct.quantity,
                            choiceId = it.choiceId,
                            choiceIndex = basketProduct.product.choices.indexOfFirst { choice ->
                                choice.choiceId == it.choiceId
                            }.takeIf { index -> index != -1 },
                            choiceLines = childChoiceLines
                        )
                    )
                } ?: emptyList()
            } ?: emptyList())
        )

        /**
         * Builds a line for one chosen product, taking its ids and menuId from productChoice and
         * the portion from the basket product. quantity defaults to the basket quantity, and
         * messages stay null, so they are omitted from the output.
         */
        constructor(
            basketProduct: BasketProduct,
            productChoice: ProductChoice,
            quantity: Int = basketProduct.quantity,
        ) : this(
            ingredientId = productChoice.productId,
            eposName = productChoice.eposName,
            portionTypeId = basketProduct.preferences?.portion?.id ?: basketProduct.product.defaultPortionId,
            displayRecordId = productChoice.iOrderDisplayId,
            menuId = productChoice.menuId,
            quantity = quantity,
            choiceLines = emptyList(),
        )
    }

    /**
     * quantity and portionTypeId are required here. discountId and courseId may be null, and this
     * class carries no NON_NULL annotation.
     */
    data class DiscountPromoItem(
        val quantity: Int,
        val portionTypeId: Long,
        val discountId: Int?,
        val courseId: Int?
    ) : SealedBasket()

    /**
     * This is a plain class rather than a data class, so equals and hashCode compare references.
     * Nesting works through choiceLines.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class BasketChoiceLine(

        val ingredientId: Long? = null,

        val eposName: String? = null,

        val portionTypeId: Long? = null,

        val displayRecordId: Int? = null,

        val id: Int? = null,

        val quantity: Int? = null,

        val choiceLines: List<BasketChoiceLine>? = null,

        val choiceIndex: Int? = null,

        val choiceId: Long? = null,

        val tariffPrice: Int? = null,

        ) : SealedBasket()
}
