package passwordreset

import mvp.ActivityView

/** The forgotten-password screen: the server's refusal, or the sent email that leads on to the reset. */
interface ForgottenPasswordView : ActivityView {
    fun showErrorDialog(error: String?)
    fun showResetDialog(email: String)
}
