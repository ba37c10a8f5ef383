package nb

import android.util.Patterns
import core.WSConstants
import mvp.ActivityView
import mvp.BasePresenter
import preferences.PreferenceStore
import settings.NNSettingsString

/** The guest's email entry at checkout, as its presenter sees it. */
interface CheckoutEmailCaptureView : ActivityView {
    fun setProceedButton()
    fun showEmailError(error: String)
    fun showEmailValid()
    fun showConfirmEmailError(error: String)
    fun showConfirmEmailValid()
}

/** The guest's email typed twice: each checked as it changes; once both agree it is kept and the card entry follows. */
class CheckoutEmailCapturePresenter : BasePresenter<CheckoutEmailCaptureView>() {
    private var email = ""
    private var confirmation = ""

    private fun isEmail(text: String) = Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()

    fun onEmailChanged(email: String) {
        this.email = email
        if (isEmail(email)) view?.showEmailValid()
        else view?.showEmailError(NNSettingsString(if (email.isBlank()) "CheckoutEmailPrompt" else "CheckoutInvalidEmail"))
    }

    fun onConfirmationChanged(confirmation: String) {
        this.confirmation = confirmation
        if (confirmation.isNotBlank() && confirmation.trim() == email.trim()) view?.showConfirmEmailValid()
        else view?.showConfirmEmailError(NNSettingsString("CheckoutConfirmEmailMismatch"))
    }

    /** The email kept (the preference `email`, which the payment sends) and the card entry shown; else the errors. */
    fun proceedToPayment(mode: WSConstants.SignInMode?) {
        if (!isEmail(email) || email.trim() != confirmation.trim()) {
            onEmailChanged(email)
            onConfirmationChanged(confirmation)
            return
        }
        PreferenceStore.putString("email", email.trim())
        view?.performAction("NN4MWS::GOTO_CARD_CAPTURE")
    }
}
