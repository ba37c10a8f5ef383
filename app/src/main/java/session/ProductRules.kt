package session

import com.nordevio.orderandpay.basket.model.Basket

/** The ordering state of this run: the basket at the selected pub. */
object ProductRules {

    var currentBasket: Basket = Basket()
}
