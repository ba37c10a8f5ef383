package session

import com.nordevio.orderandpay.basket.model.Basket
import settings.NNSettingsString

/** The ordering state of this run: the basket at the selected pub. */
object ProductRules {

    var currentBasket: Basket = Basket()

    /** Where the menu offers the basket: "bottom" (the basket button) or else the toolbar (setting `BasketABVisibility`). */
    val basketABVisibility: String get() = NNSettingsString("BasketABVisibility")
}
