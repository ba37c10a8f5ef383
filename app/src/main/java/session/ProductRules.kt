package session

import com.nordevio.orderandpay.basket.model.Basket
import settings.NNSettingsString

/** The ordering state of this run: the basket at the selected pub. */
object ProductRules {

    var currentBasket: Basket = Basket()

    /** The server's pricing of the current basket; null until it answers, or after an error. */
    var basketResponse: com.nordevio.orderandpay.basket.model.BasketResponse? = null

    /** Where the menu offers the basket: "bottom" (the basket button) or else the toolbar (setting `BasketABVisibility`). */
    val basketABVisibility: String get() = NNSettingsString("BasketABVisibility")
}
