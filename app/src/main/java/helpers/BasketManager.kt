package helpers

import session.ProductRules

/** The basket as the toolbar shows it: how many items the selected pub's basket holds. */
object BasketManager {
    val basketTotal: Int get() = ProductRules.currentBasket.sumOf { it.quantity }
}
