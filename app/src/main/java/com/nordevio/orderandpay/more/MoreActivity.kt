/*
 * Extends the More menu host with account, sign-in, registration, saved-card and logout screens,
 * all opened in the MORE_MENU flow. It also tokenises cards from the card-capture fragment through
 * Braintree. tokeniseCard stores the fragment's validation callback, gets a client token from the
 * current basket or from the session, and then tokenises. A nonce goes to the presenter for
 * vaulting; a failure goes to onError, which turns it into dialog messages. Both outcomes clear
 * the stored callback, so it lasts for one round trip.
 */
package com.nordevio.orderandpay.more

import analytics.Analytics
import android.content.Context
import android.content.Intent
import cardcapture.CheckoutCardTokeniser
import cardcapture.CheckoutCardValidationCallback
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Card as d0_2
import com.braintreepayments.api.CardClient as e0_2
import com.braintreepayments.api.CardNonce as g0_2
import com.nordevio.orderandpay.account.AccountUpdateFragment
import com.nordevio.orderandpay.account.cards.SavedCardsFragment
import com.nordevio.orderandpay.checkout.CheckoutCardCaptureFragment
import com.nordevio.orderandpay.more.myprofile.MyProfileFragment
import com.nordevio.orderandpay.registration.RegistrationFragment
import com.nordevio.orderandpay.signin.PreSignInFragment
import com.nordevio.orderandpay.signin.SignInFragment
import com.nordevio.orderandpay.signin.password.ForgottenPasswordFragment
import com.nordevio.orderandpay.signin.password.ResetPasswordFragment
import framework.ActionBuilder
import moremenu.ErrorDialog
import moremenu.MorePresenter
import moremenu.MoreView
import navigation.RegistrationHost
import core.WSConstants.SignInMode as CheckoutFlow
import session.ProductRules
import session.SessionHelper
import settings.NNSettingsString
import extensions.toast

class MoreActivity : BaseMoreActivity<MoreView, MorePresenter>(), MoreView, RegistrationHost, CheckoutCardTokeniser {

    companion object {
        /**
         * The action travels as EXTRA_ACTION, which the base class routes through performAction in
         * onCreate or onNewIntent.
         */
        fun createIntent(context: Context, action: String): Intent = Intent(context, MoreActivity::class.java)
                .putExtra("EXTRA_ACTION", action)
    }

    /**
     * Held only between tokeniseCard and its success or error handler.
     */
    override var checkoutCardValidationCallback: CheckoutCardValidationCallback? = null

    override fun createPresenter() = MorePresenter()

    /** Registered (and signed in) from More: the list shows again. */
    override fun onRegistrationComplete() = openMore()

    override fun openAccountDetails() {
        // Hides the loader shown by GOTO_ACCOUNT_DETAILS, whether the saved-credential login or a
        // renewed session led here.
        hideLoader()
        addFragment(AccountUpdateFragment.createInstance(), true)
    }

    override fun openCardCapture() {
        invalidateOptionsMenu()
        addFragment(CheckoutCardCaptureFragment.createInstance(CheckoutFlow.MORE_MENU))
    }

    override fun performAction(action: String) {
        val flow = CheckoutFlow.MORE_MENU
        val builtAction = ActionBuilder.buildAction(action)
        // Segment 1 is the action name and segment 2, when present, is an argument for the
        // fragment. getOrNull yields null when the argument is absent, while GOTO_RESET_PASSWORD
        // opens nothing without it.
        val split = builtAction.split("::")
        when (split[1]) {
            "GOTO_MY_PROFILE", "GOTO_MY_ACCOUNT" -> addFragment(MyProfileFragment())
            "GOTO_REGISTRATION" -> addFragment(RegistrationFragment.createInstance(flow))
            "GOTO_SIGN_IN" -> addFragment(SignInFragment.createInstance(flow, split.getOrNull(2)), true)
            "GOTO_SAVED_CARDS" -> addFragment(SavedCardsFragment.createInstance(flow), true)
            "GOTO_EXISTING_EMAIL_SIGN_IN" -> addFragment(SignInFragment.createPopulatedInstance(flow, split.getOrNull(2)), true)
            "GOTO_PRE_SIGN_IN" -> addFragment(PreSignInFragment.createInstance(flow), true)
            "GOTO_FORGOTTEN_PASSWORD" -> addFragment(ForgottenPasswordFragment.createInstance(flow, split.getOrNull(2)), true)
            "GOTO_RESET_PASSWORD" -> if (split.size > 2) addFragment(ResetPasswordFragment.createInstance(split[2]), true)
            "GOTO_LOG_OUT" -> SessionHelper.logout({
                // On a successful logout the back stack is cleared and the menu reloaded before
                // the confirmation snackbar appears.
                openMore()
                showSnackbar(NNSettingsString("SignOutSuccessMessage"))
            }, { showSnackbar(it ?: NNSettingsString("FailedSignOutDefaultErrorMessage")) })
            "GOTO_ACCOUNT_DETAILS" -> {
                showLoader()
                // If the saved-credential login fails, the presenter tries to renew the session
                // using the failure message. A true result opens account details; any other result
                // hides the loader and toasts that message or a general error.
                SessionHelper.loginWithSavedCredentials(onSuccess = { openAccountDetails() }) { m ->
                    presenter.attemptToRenewSession(m, "GOTO_ACCOUNT_DETAILS") {
                        when (it) {
                            true -> openAccountDetails()
                            else -> {
                                hideLoader()
                                toast(m ?: NNSettingsString("CheckoutGeneralError"))
                            }
                        }
                    }
                }
            }
            else -> super.performAction(builtAction)
        }
    }

    private fun onError(error: Exception?) {
        hideLoader()
        // A null error is logged with an empty message.
        Analytics.logEvent("Braintree error", mutableMapOf("Error message" to (error?.message ?: "")))
        // The presenter receives the callback before it is cleared on the next line.
        val errorMessages = presenter.onBraintreeError(error, checkoutCardValidationCallback)
        checkoutCardValidationCallback = null
        showDialog(ErrorDialog(errorMessages))
    }

    private fun onPaymentMethodNonceCreated(nonce: g0_2) {
        // On success the callback is dropped without being called; the presenter's vaulting then
        // takes over.
        checkoutCardValidationCallback = null
        presenter.vaultCard(nonce)
    }

    override fun tokeniseCard(card: d0_2, checkoutCardValidationCallback: CheckoutCardValidationCallback) {
        dismissKeyboard()
        showLoader()
        this.checkoutCardValidationCallback = checkoutCardValidationCallback
        // A non-null nonce goes to vaulting; any other result, including a null error, goes to
        // onError.
        val tokenizeWithClient: (e0_2) -> Unit = { client ->
            client.tokenize(card) { nonce, error ->
                if (nonce != null) onPaymentMethodNonceCreated(nonce) else onError(error)
            }
        }
        val onTokenReceived: (String) -> Unit = { token -> tokenizeWithClient(e0_2(BraintreeClient(this, token))) }
        // A token from the cached basket response is used directly. Only when there is no basket
        // is a token fetched from the session, and a failure there also goes to onError.
        ProductRules.basketResponse?.let { onTokenReceived(it.braintreeToken) }
                ?: SessionHelper.getBraintreeToken({ onTokenReceived(it) }, { onError(it) })
    }
}
