package basket

/** The checkout's presenter, as the sign-in screen opened from the basket asks it to go on. */
interface BasketCallback2 {
    /** The card chosen on the payment sheet (PayPal too, as the sheet asks). */
    fun goToPayment()
    /** Answers whether Google Pay can be offered. */
    fun isGooglePayAvailable(callback: (Boolean) -> Unit)
    /** Google Pay chosen on the payment sheet. */
    fun goToGooglePay()
    fun goToSavedCards()
    fun goToResetPassword(email: String)
    /** The card entry (after the saved cards, [noSavedCards] when there were none to choose). */
    fun goToCardCapture(noSavedCards: Boolean)
    /** A saved card's [nonce] for the basket, paid with. */
    fun initVaultedPayment(nonce: String, token: String, cardType: String)
}
