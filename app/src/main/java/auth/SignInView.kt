package auth

import core.WSConstants.SignInMode
import mvp.ActivityView

/** The sign-in screen: where it was opened from, and the ways on from it. */
interface SignInView : ActivityView {
    val mode: SignInMode
    fun continueCheckout()
    fun openAccountDetails()
    fun resetPassword()
}
