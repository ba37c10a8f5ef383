package contract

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

    override fun goToPayment() {
        view?.showEmailCaptureFragment()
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

    override fun goToSavedCards() {
        view?.showSavedCardsFragment()
    }

    override fun goToResetPassword(email: String) {
        view?.showResetPasswordFragment(email)
    }
}
