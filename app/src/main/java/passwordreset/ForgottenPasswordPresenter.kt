package passwordreset

import account.AccountManager
import android.util.Patterns
import mvp.BasePresenter

/** Asks the server to mail a temporary password to the email typed (`AccountManager.resetPassword`). */
class ForgottenPasswordPresenter : BasePresenter<ForgottenPasswordView>() {

    fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    fun sendResetEmail(email: String) {
        view?.showLoader()
        AccountManager.resetPassword(email.trim(), {
            view?.hideLoader()
            view?.showResetDialog(email.trim())
        }, {
            view?.hideLoader()
            view?.showErrorDialog(it)
        })
    }
}
