package myprofile

import android.util.Patterns
import mvp.BasePresenter
import settings.NNSettingsString
import user.UserManager

class MyProfilePresenterImpl : BasePresenter<MyProfileView>(), MyProfilePresenter {

    private fun isEmail(text: String) = Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()

    /** The button is enabled only while the email is well formed and the confirmation matches it. */
    private fun updateButton(email: String, confirmation: String) =
        if (isEmail(email) && email.trim() == confirmation.trim()) view?.enableButton() else view?.disableButton()

    override fun onEmailChanged(email: String, confirmation: String) {
        if (isEmail(email)) view?.showEmailValid()
        else view?.showEmailError(NNSettingsString(if (email.isBlank()) "CheckoutEmailPrompt" else "CheckoutInvalidEmail"))
        updateButton(email, confirmation)
    }

    override fun onConfirmationChanged(email: String, confirmation: String) {
        if (confirmation.isNotBlank() && confirmation.trim() == email.trim()) view?.showConfirmEmailValid()
        else view?.showConfirmEmailError(NNSettingsString("CheckoutConfirmEmailMismatch"))
        updateButton(email, confirmation)
    }

    /** Keeps the user's names and sends the new email; an expired session signs in again and tries once more. */
    override fun updateEmail(email: String, confirmation: String) {
        val user = UserManager.user() ?: return
        if (!isEmail(email) || email.trim() != confirmation.trim()) return onConfirmationChanged(email, confirmation)
        view?.showLoader()
        UserManager.update(mapOf("{FIRST_NAME}" to user.firstName, "{LAST_NAME}" to user.lastName, "{EMAIL}" to email.trim()), {
            view?.hideLoader()
            // Shown before the list replaces this screen, which leaves the presenter without its view.
            view?.showSnackbar(NNSettingsString("MyProfileEmailUpdatedMessage"))
            view?.performAction("NN4MWS::GOTO_MORE")
        }, { message ->
            if (message == "SESSION_EXPIRED") view?.authUser("GOTO_MY_PROFILE") { updateEmail(email, confirmation) }
            else {
                view?.hideLoader()
                view?.showDialog {
                    setTitle(NNSettingsString("AccountUpdateErrorAlertTitle"))
                    setMessage(message ?: NNSettingsString("AccountGeneralError"))
                    setPositiveButton(NNSettingsString("ModalCloseButtonTitle"))
                }
            }
        })
    }
}
