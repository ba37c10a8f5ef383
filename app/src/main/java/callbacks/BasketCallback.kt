package callbacks

import com.nordevio.orderandpay.basket.model.BasketProduct

/** What the basket's lines and payment sheet ask of the screen's presenter. */
interface BasketCallback {
    /** The line's quantity goes one up ([isAdded]) or down; [response] runs once the basket has changed. */
    fun updateProductQuantity(basketProduct: BasketProduct, isAdded: Boolean, response: () -> Unit) {}

    /** A course header tapped: [isExpanded] is its state before the tap. */
    fun headerSelected(position: Int, isExpanded: Boolean) {}

    /** A line's allergens and nutrition asked for. */
    fun infoSelected(productId: String) {}

    /** The payment method chosen from the basket's payment sheet. */
    fun goToPayment() {}

    /** The pre-sign-in's "continue as guest" at checkout: the guest's email. */
    fun continueAsGuest() {}
}
