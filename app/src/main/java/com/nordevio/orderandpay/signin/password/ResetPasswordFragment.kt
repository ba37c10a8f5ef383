/*
 * Lets a user who has received a temporary password set a new one through a form that
 * WSFormsFragment builds, with its file path, date and URL taken from settings. On the submit
 * button it signs in with the stored email and the temporary password, and only after that
 * succeeds does it send the account update carrying the new password. Any other button asks for
 * another reset email. Every failure path goes through showErrorDialog, which hides the loader
 * before showing the message.
 */
package com.nordevio.orderandpay.signin.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nordevio.orderandpay.base.WSFormsFragment
import account.AccountManager
import app.AppContext
import com.nordevio.orderandpay.databinding.FragmentResetPasswordBinding as ResetPasswordFormBinding
import core.WSConstants
import utils.ColorResolver.jsonFileDir
import extensions.orFalse
import settings.NNSettingsInt
import settings.NNSettingsString
import settings.NNSettingsUrl
import utils.NullableFragmentArgument as NullableDelegate

class ResetPasswordFragment : WSFormsFragment() {

    companion object {
        fun createInstance(
            email: String,
            mode: WSConstants.SignInMode = WSConstants.SignInMode.MORE_MENU
        ): ResetPasswordFragment {
            // mode defaults to MORE_MENU when the caller passes only the email.
            return ResetPasswordFragment().apply {
                this.email = email
                this.mode = mode
            }
        }
    }

    private val modeDelegate = NullableDelegate<WSConstants.SignInMode>()
    private val emailDelegate = NullableDelegate<String>()

    private var mode: WSConstants.SignInMode? by modeDelegate

    private var email: String? by emailDelegate

    /**
     * The loader is hidden first so the error dialog is not left behind a loading indicator; a
     * null error falls back to the generic login message.
     */
    private fun showErrorDialog(error: String?) {
        activityView?.hideLoader()
        activityView?.showDialog {
            setTitle(NNSettingsString("ResetUnsuccessfulErrorAlertTitle"))
            setMessage(error ?: NNSettingsString("LoginErrorDialogMessage"))
            setCancelable(true)
            setPositiveButton(NNSettingsString("ModalCloseButtonTitle")) { dismiss() }
        }
    }

    // Sends the signed-in user's details together with the new and temporary passwords
    private fun updatePassword() {
        val user = AccountManager.user()
        // Missing user fields or form values become empty strings, and the form's temporary
        // password is sent under {EXISTING_PASSWORD}; on success the loader is hidden and the
        // GOTO_MORE action is performed.
        AccountManager.update(
            params = mapOf(
                "{FIRST_NAME}" to (user?.firstName ?: ""),
                "{LAST_NAME}" to (user?.lastName ?: ""),
                "{EMAIL}" to (user?.email ?: ""),
                "{PASSWORD}" to (formData["{PASSWORD}"]?.value ?: ""),
                "{EXISTING_PASSWORD}" to (formData["{TEMPORARY_PASSWORD}"]?.value ?: "")
            ),
            updateSuccess = {
                activityView?.hideLoader()
                activityView?.performAction("NN4MWS::GOTO_MORE")
            },
            updateFailure = { showErrorDialog(it) }
        )
    }

    override fun buttonCallback(buttonType: String?) {
        // true only for "SUBMIT_BUTTON"; any other type, including null, requests a reset email.
        when (buttonType == "SUBMIT_BUTTON") {
            // An incomplete form does nothing here, so no loader is shown.
            true -> if (isFormCompleted()) {
                activityView?.dismissKeyboard()
                activityView?.showLoader()
                // Keep-me-signed-in is true only when the checkbox value reads "true" in any
                // letter case; any other or missing value gives false.
                AccountManager.login(
                    username = email,
                    password = formData["{TEMPORARY_PASSWORD}"]?.value ?: "",
                    keepMeSignedIn = formData["{KEEP_ME_SIGNED_CHECKBOX}"]?.value?.toBoolean().orFalse(),
                    isSocialSignIn = false,
                    loginSuccess = { updatePassword() },
                    loginFailure = { showErrorDialog(it) }
                )
            }
            else -> AccountManager.resetPassword(
                username = email,
                resetPasswordSuccess = {
                    activityView?.showSnackbar(NNSettingsString("ResetPasswordEmailSentMessage").replace("{EMAIL}", email.orEmpty()))
                },
                resetPasswordFailure = { showErrorDialog(it) }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ResetPasswordFormBinding.inflate(inflater).let {
            // formLayout is pointed at the form container before the root view is returned.
            formLayout = it.resetPasswordFormContainer
            it.root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks the activity to rebuild its options menu for this screen.
        activity?.invalidateOptionsMenu()
        activityView?.setToolbarTitle(NNSettingsString("PasswordResetViewTitle"))
        // Both localLocation and lastUpdated are assigned before startForm is called.
        localLocation = jsonFileDir(AppContext.getContext(), "forms/ResetPasswordForm.json")
        lastUpdated = NNSettingsInt("ResetPasswordFormDate").toLong()
        startForm(NNSettingsUrl("ResetPasswordFormURL"))
    }
}
