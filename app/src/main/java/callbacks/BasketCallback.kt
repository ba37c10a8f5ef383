package callbacks

import com.nordevio.orderandpay.basket.model.BasketProduct

/** What a basket line's controls ask of the screen that lists it. */
interface BasketCallback {
    /** The line's quantity goes one up ([isAdded]) or down; [response] runs once the basket has changed. */
    fun updateProductQuantity(basketProduct: BasketProduct, isAdded: Boolean, response: () -> Unit)
}
