package auth

import account.AccountManager
import android.util.Patterns
import core.WSConstants.SignInMode
import mvp.BasePresenter
import settings.NNSettingsBool
import settings.NNSettingsString

/**
 * Signs in with the email and password typed: an empty or malformed field is refused before the request, the
 * server's refusal shows its message; once signed in the flow returns to More's list, or at checkout goes on to the
 * saved cards.
 */
class SignInPresenter : BasePresenter<SignInView>() {

    /** [callback] gets whether [text] is a well-formed email ([isEmail]) or a password that isn't blank. */
    fun validateField(text: String, isEmail: Boolean, callback: (Boolean) -> Unit) =
        callback(if (isEmail) Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches() else text.isNotBlank())

    fun onSignIn(email: String, password: String) {
        val problem = when {
            email.isBlank() -> "CheckoutEmailPrompt"
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> "CheckoutInvalidEmail"
            password.isBlank() -> "SignInPasswordPrompt"
            else -> null
        }
        if (problem != null) return showError(NNSettingsString(problem))
        view?.dismissKeyboard()
        view?.showLoader()
        AccountManager.login(email.trim(), password, NNSettingsBool("SignInKeepMeSignInSelected"), false, {
            view?.hideLoader()
            if (view?.mode == SignInMode.CHECKOUT) view?.continueCheckout() else view?.performAction("NN4MWS::GOTO_MORE")
        }, { message ->
            view?.hideLoader()
            showError(message ?: NNSettingsString("LoginErrorDialogMessage"))
        })
    }

    private fun showError(message: String) {
        view?.showDialog {
            setTitle(NNSettingsString("LoginErrorDialogTitle"))
            setMessage(message)
            setPositiveButton(NNSettingsString("DialogPositiveButtonText", "OK"))
        }
    }
}
