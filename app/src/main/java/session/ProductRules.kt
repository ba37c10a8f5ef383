package session

import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketProduct
import settings.NNSettingsInt
import settings.NNSettingsString

/** The ordering state of this run: the basket at the selected pub. */
object ProductRules {

    var currentBasket: Basket = Basket()

    /** The server's pricing of the current basket; null until it answers, or after an error. */
    var basketResponse: com.nordevio.orderandpay.basket.model.BasketResponse? = null

    /**
     * The most a basket line may hold: the basket as a whole holds at most the setting
     * `BasketMaxQuantity` items, so the other lines' items count against it.
     */
    fun getMaximumQuantityOfBasketProduct(basketProduct: BasketProduct): Int =
        NNSettingsInt("BasketMaxQuantity", 99) - currentBasket.filter { it !== basketProduct }.sumOf { it.quantity }

    /** While the payment screen is open. */
    var inPaymentFlow = false

    /** Whether the card paid with was scanned rather than typed (the order's analytics). */
    var usedScanCard = false

    /** Where the menu offers the basket: "bottom" (the basket button) or else the toolbar (setting `BasketABVisibility`). */
    val basketABVisibility: String get() = NNSettingsString("BasketABVisibility")
}
