/*
 * Drives the checkout screens of the basket by swapping sign-in, registration, password, email,
 * saved-card and card-capture fragments into one content container and by starting
 * BraintreePaymentActivity for vaulted cards, PayPal and Google Pay. Each fragment step is added
 * to the back stack under the name of its EditFragment type, and the inherited editFragment field
 * records the step last requested. Later steps read that field to decide how many entries to pop
 * first, so earlier steps drop out of the back path. On resume with an empty back stack it shows
 * the loader and asks the presenter to check the network on the IO dispatcher.
 */
package com.nordevio.orderandpay.basket

import framework.ActionBuilder
import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import callbacks.BasketCallback
import contract.BasketPresenter
import basket.BasketView
import basket.BasketPresenterHost
import com.nordevio.orderandpay.account.cards.SavedCardsFragment
import com.nordevio.orderandpay.basket.BaseBasketActivity.BasketFragmentType
import com.nordevio.orderandpay.checkout.BraintreePaymentActivity
import com.nordevio.orderandpay.checkout.CheckoutCardCaptureFragment
import com.nordevio.orderandpay.checkout.CheckoutEmailCaptureFragment
import com.nordevio.orderandpay.checkout.PaymentMethodSelectionBottomSheet
import com.nordevio.orderandpay.registration.RegistrationFragment
import com.nordevio.orderandpay.signin.PreSignInFragment
import com.nordevio.orderandpay.signin.SignInFragment
import com.nordevio.orderandpay.signin.password.ForgottenPasswordFragment
import com.nordevio.orderandpay.signin.password.ResetPasswordFragment
import core.WSConstants
import fragmentutils.showAllowingStateLoss
import presenter.PresenterHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import extensions.gone
import extensions.show

class BasketActivity : BaseBasketActivity<BasketView, BasketPresenter>(), BasketView, PresenterHolder, BasketPresenterHost {

    override fun createPresenter() = BasketPresenter()

    /**
     * The built action is split on "::" and index 1 picks the command, so it must contain at least
     * one separator. For "x::GOTO_EXISTING_EMAIL_SIGN_IN::a@b" the email a@b comes from index 2,
     * and getOrNull passes null when it is absent. Unknown commands go to the base class.
     */
    override fun performAction(action: String) {
        val actionArgs = ActionBuilder.buildAction(action).split("::")
        when (actionArgs[1]) {
            "GOTO_SIGN_IN" -> {
                loadFragment(BaseBasketActivity.BasketFragmentType.EditFragment.SIGN_IN)
            }

            "GOTO_EXISTING_EMAIL_SIGN_IN" -> goToExistingEmailSignIn(actionArgs.getOrNull(2))
            // The guest's email taken: the card entry (CheckoutEmailCapturePresenter).
            "GOTO_CARD_CAPTURE" -> showCardCaptureFragment(false)
            else -> super.performAction(action)
        }
    }

    /**
     * Same as loading SIGN_IN but uses the prefilled sign-in fragment. The entry is named SIGN_IN
     * and editFragment is set to match, so showSavedCardsFragment later pops back through
     * PRE_SIGN_IN.
     */
    fun goToExistingEmailSignIn(existingEmail: String?) {
        editFragment = BasketFragmentType.EditFragment.SIGN_IN
        supportFragmentManager
            .beginTransaction()
            .replace(
                baseBinding.baseFragmentContent.id, SignInFragment.createPopulatedInstance(
                    WSConstants.SignInMode.CHECKOUT,
                    existingEmail
                )
            )
            .addToBackStack(BasketFragmentType.EditFragment.SIGN_IN.toString())
            .commitAllowingStateLoss()
    }

    /**
     * The nonce, token and card type go unchanged into a VaultedCardPayment for
     * BraintreePaymentActivity.
     */
    override fun proceedWithVaultedPayment(nonce: String, vaultedToken: String, cardType: String) {
        startActivity(
            BraintreePaymentActivity.createIntent(
                context = this,
                payment = BraintreePaymentActivity.Payment.VaultedCardPayment(
                    nonce = nonce,
                    token = vaultedToken,
                    cardType = cardType
                )
            )
        )
    }

    /**
     * The proceed flag is cleared first, even when the sheet is not shown. Only when resumed does
     * it pop the top fragment, hide the container and show the sheet, allowing state loss.
     */
    override fun showPaymentMethodBottomsheet(basketCallback: BasketCallback) {
        proceedButtonClicked = false
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            supportFragmentManager.popBackStackImmediate()
            baseBinding.baseFragmentContent.gone()
            PaymentMethodSelectionBottomSheet().showAllowingStateLoss(
                supportFragmentManager,
                "PaymentMethodSelectionBottomSheet"
            )
        }
    }

    /**
     * A finishing activity starts nothing; otherwise the loader is shown before PayPal is
     * launched.
     */
    override fun initPaypal() {
        if (isFinishing) return
        showLoader(true)
        startActivity(
            BraintreePaymentActivity.createIntent(
                context = this, payment = BraintreePaymentActivity.Payment.PayPalPayment
            )
        )
    }

    /**
     * Same guard as initPaypal; GooglePayPayment is built with false.
     */
    override fun initGooglePay() {
        if (isFinishing) return
        showLoader(true)
        startActivity(
            BraintreePaymentActivity.createIntent(
                context = this,
                payment = BraintreePaymentActivity.Payment.GooglePayPayment(false)
            )
        )
    }

    /**
     * editFragment changes before the menu is rebuilt, so the menu is recreated after the new step
     * is recorded.
     */
    override fun showForgottenPasswordFragment(email: String?) {
        editFragment = BasketFragmentType.EditFragment.FORGOTTEN_PASSWORD
        invalidateOptionsMenu()
        supportFragmentManager
            .beginTransaction()
            .replace(
                baseBinding.baseFragmentContent.id, ForgottenPasswordFragment.createInstance(
                    WSConstants.SignInMode.CHECKOUT, email
                )
            )
            .addToBackStack(BasketFragmentType.EditFragment.SIGN_IN.toString())
            .commitAllowingStateLoss()
    }

    override fun showRegistrationFragment() {
        loadFragment(BasketFragmentType.EditFragment.REGISTRATION)
    }

    override fun goToPreSignIn() {
        loadFragment(BasketFragmentType.EditFragment.PRE_SIGN_IN)
    }

    /**
     * The back stack entry is named from editFragment, which was just set to RESET_PASSWORD, and
     * the container is shown in case the bottom sheet hid it.
     */
    override fun showResetPasswordFragment(email: String) {
        editFragment = BasketFragmentType.EditFragment.RESET_PASSWORD
        invalidateOptionsMenu()
        supportFragmentManager
            .beginTransaction()
            .replace(
                baseBinding.baseFragmentContent.id, ResetPasswordFragment.createInstance(
                    email, WSConstants.SignInMode.CHECKOUT
                )
            )
            .addToBackStack(editFragment.toString())
            .commitAllowingStateLoss()
        baseBinding.baseFragmentContent.show()
    }

    /**
     * Coming from reset password or sign-in, every entry down to and including PRE_SIGN_IN is
     * popped first, so back from saved cards skips the sign-in steps. If no entry has that name,
     * nothing is popped.
     */
    override fun showSavedCardsFragment() {
        if (editFragment == BasketFragmentType.EditFragment.RESET_PASSWORD || editFragment == BasketFragmentType.EditFragment.SIGN_IN) {
            supportFragmentManager.popBackStackImmediate(
                BasketFragmentType.EditFragment.PRE_SIGN_IN.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
        loadFragment(BasketFragmentType.EditFragment.SAVED_CARDS)
    }

    override fun showEmailCaptureFragment() {
        loadFragment(BasketFragmentType.EditFragment.EMAIL_CAPTURE)
    }

    /**
     * Both checks read editFragment, which pops do not change. From REGISTRATION the stack is
     * popped through PRE_SIGN_IN. From EMAIL_CAPTURE, or from SAVED_CARDS with no saved cards,
     * only the top entry is popped, so back from card capture skips it.
     */
    override fun showCardCaptureFragment(noSavedCards: Boolean) {
        if (editFragment == BasketFragmentType.EditFragment.REGISTRATION) {
            supportFragmentManager.popBackStackImmediate(
                BasketFragmentType.EditFragment.PRE_SIGN_IN.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
        if (editFragment == BasketFragmentType.EditFragment.EMAIL_CAPTURE || (editFragment == BasketFragmentType.EditFragment.SAVED_CARDS && noSavedCards)) {
            supportFragmentManager.popBackStackImmediate()
        }
        loadFragment(BasketFragmentType.EditFragment.CARD_CAPTURE)
    }

    /**
     * Each listed type maps to its fragment built in checkout mode, and the type doubles as the
     * back stack name that other methods pop by. Any other type, such as NO_FRAGMENT, gives no
     * fragment and pops the top entry.
     */
    fun loadFragment(type: BasketFragmentType.EditFragment) {
        val checkoutFlow = WSConstants.SignInMode.CHECKOUT
        val (fragment, tag) = when (type) {
            BasketFragmentType.EditFragment.CARD_CAPTURE -> CheckoutCardCaptureFragment.createInstance(
                checkoutFlow
            ) to type

            BasketFragmentType.EditFragment.EMAIL_CAPTURE -> CheckoutEmailCaptureFragment.createInstance(
                checkoutFlow
            ) to type

            BasketFragmentType.EditFragment.SAVED_CARDS -> SavedCardsFragment.createInstance(
                checkoutFlow
            ) to type

            BasketFragmentType.EditFragment.PRE_SIGN_IN -> PreSignInFragment.createInstance(
                checkoutFlow
            ) to type

            BasketFragmentType.EditFragment.SIGN_IN -> SignInFragment.createInstance(
                checkoutFlow
            ) to type

            BasketFragmentType.EditFragment.REGISTRATION -> RegistrationFragment.createInstance(
                checkoutFlow
            ) to type

            else -> null to null
        }
        // editFragment is set even when no fragment is found, so it can name a step that is not on
        // screen.
        editFragment = type

        invalidateOptionsMenu()

        if (fragment != null) {
            supportFragmentManager
                .beginTransaction()
                .replace(baseBinding.baseFragmentContent.id, fragment)
                .addToBackStack(tag.toString())
                .commitAllowingStateLoss()
            // The container is shown again because showPaymentMethodBottomsheet may have hidden
            // it.
            baseBinding.baseFragmentContent.show()
        } else {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    /**
     * With one entry or none, the step is reset to NO_FRAGMENT and the base class handles back.
     * With more, the top entry is popped but editFragment keeps its old value.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount <= 1) {
            editFragment = BasketFragmentType.EditFragment.NO_FRAGMENT
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStackImmediate()
            invalidateOptionsMenu()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs only when no checkout fragment is stacked. The check is launched in lifecycleScope,
        // so it is cancelled when the activity is destroyed.
        if (supportFragmentManager.backStackEntryCount == 0) {
            showLoader(true)
            lifecycleScope.launch {
                checkNetworkStatus()
            }
        }
    }

    /**
     * The presenter call runs on the IO dispatcher so it does not run on the main thread; this
     * method suspends until it returns.
     */
    private suspend fun checkNetworkStatus() {
        withContext(Dispatchers.IO) {
            presenter.checkNetworkStatus()
        }
    }
}
