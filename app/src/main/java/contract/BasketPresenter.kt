package contract

import account.AccountManager
import basket.BasketCallback2
import basket.BasketView
import callbacks.BasketCallback
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.GooglePayClient
import androidx.fragment.app.FragmentActivity
import session.ProductRules

/** The basket screen's presenter: the basket's rules, then checkout from the proceed button. */
class BasketPresenter : BaseBasketPresenter<BasketView>(), BasketCallback, BasketCallback2 {

    /** The proceed button tapped with a valid table: the payment methods. */
    fun proceed() {
        view?.showPaymentMethodBottomsheet(this)
    }

    /** Signed in: the saved cards (the card entry when they are off); a guest signs in or goes on as a guest first. */
    override fun goToPayment() {
        when {
            AccountManager.user() == null -> view?.goToPreSignIn()
            AccountManager.isVaultedPaymentsEnabled -> view?.showSavedCardsFragment()
            else -> view?.showCardCaptureFragment(false)
        }
    }

    override fun continueAsGuest() {
        view?.showEmailCaptureFragment()
    }

    override fun goToCardCapture(noSavedCards: Boolean) {
        view?.showCardCaptureFragment(noSavedCards)
    }

    override fun initVaultedPayment(nonce: String, token: String, cardType: String) {
        view?.proceedWithVaultedPayment(nonce, token, cardType)
    }

    /** Asks Google Pay for the basket's payment token whether it can pay; no basket, no Google Pay. */
    override fun isGooglePayAvailable(callback: (Boolean) -> Unit) {
        val activity = view as? FragmentActivity
        val token = ProductRules.basketResponse?.braintreeToken
        if (activity == null || token == null) return callback(false)
        GooglePayClient(activity, BraintreeClient(activity, token)).isReadyToPay(activity) { ready, _ -> callback(ready) }
    }

    override fun goToGooglePay() {
        view?.initGooglePay()
    }

    /** On from the sign-in: signed in, the saved cards; its "continue as guest", the guest's email. */
    override fun goToSavedCards() {
        if (AccountManager.user() == null) continueAsGuest() else view?.showSavedCardsFragment()
    }

    override fun goToResetPassword(email: String) {
        view?.showResetPasswordFragment(email)
    }
}
