package helpers

import session.ProductRules
import com.nordevio.orderandpay.basket.model.Basket
import util.BasketDatabase

/** The basket as the toolbar shows it: how many items the selected pub's basket holds. */
object BasketManager {
    val basketTotal: Int get() = ProductRules.currentBasket.sumOf { it.quantity }

    /** Empties the basket in use and deletes the one saved for [venueId], then runs [onDeleted]. */
    fun deleteCurrentBasket(venueId: Long, onDeleted: () -> Unit) {
        ProductRules.currentBasket = Basket()
        BasketDatabase.deleteCurrentBasket(venueId)
        onDeleted()
    }
}
