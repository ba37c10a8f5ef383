package com.nordevio.orderandpay.more

import android.content.Context
import android.content.Intent
import com.nordevio.orderandpay.account.AccountUpdateFragment
import com.nordevio.orderandpay.more.myprofile.MyProfileFragment
import com.nordevio.orderandpay.registration.RegistrationFragment
import com.nordevio.orderandpay.signin.PreSignInFragment
import com.nordevio.orderandpay.signin.SignInFragment
import com.nordevio.orderandpay.signin.password.ForgottenPasswordFragment
import com.nordevio.orderandpay.signin.password.ResetPasswordFragment
import framework.ActionBuilder
import moremenu.MorePresenter
import moremenu.MoreView
import navigation.RegistrationHost
import core.WSConstants.SignInMode as CheckoutFlow
import session.SessionHelper
import settings.NNSettingsString
import extensions.toast

class MoreActivity : BaseMoreActivity<MoreView, MorePresenter>(), MoreView, RegistrationHost {
    // TODO: CheckoutCardTokeniser (checkoutCardValidationCallback, tokeniseCard, onError,
    //  onPaymentMethodNonceCreated) comes back with the card capture (checkout/CheckoutCardCaptureFragment, Step 9).

    companion object {
        /**
         * BaseMoreActivity reads EXTRA_ACTION in onCreate and onNewIntent, which also covers an
         * already running instance.
         */
        fun createIntent(context: Context, action: String): Intent = Intent(context, MoreActivity::class.java)
                .putExtra("EXTRA_ACTION", action)
    }

    override fun createPresenter() = MorePresenter()

    /** Registered (and signed in) from More: the list shows again. */
    override fun onRegistrationComplete() = openMore()

    override fun openAccountDetails() {
        hideLoader()
        addFragment(AccountUpdateFragment.createInstance(), true)
    }

    override fun openCardCapture(): Unit = TODO("the card capture (checkout/CheckoutCardCaptureFragment) is not in the build")

    override fun performAction(action: String) {
        val flow = CheckoutFlow.MORE_MENU
        val builtAction = ActionBuilder.buildAction(action)
        // The optional third segment is an argument for the target screen; getOrNull passes null
        // when it is absent.
        val split = builtAction.split("::")
        when (split[1]) {
            "GOTO_MY_PROFILE", "GOTO_MY_ACCOUNT" -> addFragment(MyProfileFragment())
            "GOTO_REGISTRATION" -> addFragment(RegistrationFragment.createInstance(flow))
            "GOTO_SIGN_IN" -> addFragment(SignInFragment.createInstance(flow, split.getOrNull(2)), true)
            "GOTO_SAVED_CARDS" -> TODO("saved cards (account/cards/SavedCardsFragment) are not in the build")
            "GOTO_EXISTING_EMAIL_SIGN_IN" -> addFragment(SignInFragment.createPopulatedInstance(flow, split.getOrNull(2)), true)
            "GOTO_PRE_SIGN_IN" -> addFragment(PreSignInFragment.createInstance(flow), true)
            "GOTO_FORGOTTEN_PASSWORD" -> addFragment(ForgottenPasswordFragment.createInstance(flow, split.getOrNull(2)), true)
            "GOTO_RESET_PASSWORD" -> if (split.size > 2) addFragment(ResetPasswordFragment.createInstance(split[2]), true)
            "GOTO_LOG_OUT" -> SessionHelper.logout({
                openMore()
                showSnackbar(NNSettingsString("SignOutSuccessMessage"))
            }, { showSnackbar(it ?: NNSettingsString("FailedSignOutDefaultErrorMessage")) })
            "GOTO_ACCOUNT_DETAILS" -> {
                showLoader()
                // If saved-credential sign-in fails, the presenter tries to renew the session.
                // Success opens the details; otherwise the loader is hidden and the failure
                // message, or a default, is toasted.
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
}
