package callbacks

/** The payment method chosen from the basket's payment sheet. */
interface BasketCallback {
    fun goToPayment()
}
