package bag

import callbacks.BasketCallback
import com.nordevio.orderandpay.basket.model.BasketProduct

/** The add-to-bag sheet's buttons and its line's quantity, answered by the screen that shows it. */
interface AddToBagCallback : BasketCallback {
    fun openBasket()
    fun returnToMenu()
    /** The line's customise choices ([com.nordevio.orderandpay.order.addtobag.CustomiseFragment]). */
    fun customiseSelected(basketProduct: BasketProduct)
    /** The customise dialog's update: [oldBasketProduct] becomes [newBasketProduct] in the basket. */
    fun onProductCustomised(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct)
}
