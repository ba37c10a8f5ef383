/*
 * Builds the forgotten-password screen: it fills the titles, hint, info message and button text
 * from settings strings, attaches focus and text-change listeners to the email field, and passes
 * the typed address to the presenter when the send button is tapped. The presenter's results come
 * back through showErrorDialog or showResetDialog. On confirmation, showResetDialog routes onward
 * according to the sign-in mode given to createInstance. The styling methods take the field and
 * layout as parameters, so code holding this fragment, such as the listeners constructed with it,
 * can restyle the email field and the send button.
 */
package com.nordevio.orderandpay.signin.password

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import basket.BasketView
import com.nordevio.orderandpay.databinding.FragmentForgottenPasswordBinding as ForgottenPasswordBinding
import core.WSConstants
import extensions.color
import extensions.gone
import extensions.show
import extensions.then
import settings.NNSettingsString
import actions.BasketActions
import utils.NullableFragmentArgument as NullableDelegate
import ui.SpanBuilder as TextStyler
import helpers.NullableValueDelegate as ValueDelegate
import utils.ViewUtils
import helpers.afterTextChanged
import passwordreset.EmailFocusChangeListener
import myprofile.EmailTextWatcher
import passwordreset.ForgottenPasswordPresenter
import passwordreset.ForgottenPasswordView

class ForgottenPasswordFragment :
    WSFragment<ForgottenPasswordBinding, ForgottenPasswordView, ForgottenPasswordPresenter>(),
    ForgottenPasswordView {

    companion object {
        fun createInstance(
            signInMode: WSConstants.SignInMode,
            defaultEmail: String?
        ): ForgottenPasswordFragment {
            // apply sets both delegated properties on the new instance before it is returned, so
            // they are already in place when onViewCreated reads defaultEmail.
            return ForgottenPasswordFragment().apply {
                mode = signInMode
                this.defaultEmail = defaultEmail
            }
        }
    }

    /**
     * mode is nullable, so an instance built without createInstance can have a null mode, which
     * showResetDialog handles through its else branch.
     */
    private val modeDelegate = NullableDelegate<WSConstants.SignInMode>()

    private val defaultEmailDelegate = ValueDelegate<String?>()

    var hasUserEdited: Boolean = false

    private var mode: WSConstants.SignInMode? by modeDelegate
    private var defaultEmail: String? by defaultEmailDelegate

    override fun createPresenter(): ForgottenPasswordPresenter {
        return ForgottenPasswordPresenter()
    }

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): ForgottenPasswordBinding {
        return ForgottenPasswordBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(NNSettingsString("ForgottenPasswordViewTitle"))
        binding.forgottenPasswordHeader.headerTitle.setText(NNSettingsString("CreateNewPasswordTitle"))
        binding.forgottenPasswordHeader.headerMessage.setText(NNSettingsString("ForgottenPasswordMessageText"))
        val emailEdit = binding.forgottenPasswordEmailEdit
        val emailLayout = binding.forgottenPasswordEmailTextInputLayout
        emailEdit.hint = NNSettingsString("SignInEmailPlaceholderText")
        // Each listener is constructed with this fragment as well as the field and its layout,
        // which gives it access to the public styling methods below.
        emailEdit.onFocusChangeListener = EmailFocusChangeListener(
            this,
            emailEdit,
            emailLayout,
            emailEdit
        )
        emailEdit.afterTextChanged(EmailTextWatcher(this, emailEdit, emailLayout))
        binding.forgottenPasswordInfoMessage.run {
            gone(reusableInfoMessageAttentionIcon)
            show(reusableInfoMessageIcon)
            reusableInfoMessageText.setText(NNSettingsString("ForgottenPasswordInfoMessage"))
        }
        binding.forgottenPasswordSendButton.setText(NNSettingsString("SendResetEmailButtonText"))
        // Sends the raw field text with no trimming here; the click listener stays attached
        // whatever colours setSendButtonActive gives the button.
        binding.forgottenPasswordSendButton.setOnClickListener({ presenter.sendResetEmail(binding.forgottenPasswordEmailEdit.text.toString()) })
        // Starts with inactive colours; only colours change, and the button itself stays
        // clickable.
        setSendButtonActive(false)
        // A null default email leaves the field empty.
        defaultEmail?.let {
            binding.forgottenPasswordEmailEdit.setText(it)
        }
    }

    override fun showErrorDialog(error: String?) {
        showDialog {
            title = NNSettingsString("ResetUnsuccessfulErrorAlertTitle")
            // A null error falls back to the generic login error message.
            message = error ?: NNSettingsString("LoginErrorDialogMessage")
            show(imageView)
            isCancelable = true
            setPositiveButton(NNSettingsString("ModalCloseButtonTitle")) {
                dialog.dismiss()
            }
        }
    }

    override fun showResetDialog(email: String) {
        showDialog {
            title = NNSettingsString("ResetPasswordEmailSentTitle")
            message = NNSettingsString("ResetPasswordEmailSentMessage")
                .replace("{EMAIL}", email)
            TextStyler.from(message).with(email, email).font(R.font.avalon_medium).into(messageTextView)
            // Not cancelable, so the positive button is the only way to leave this dialog.
            isCancelable = false
            setPositiveButton(NNSettingsString("ResetPasswordEmailSentPositiveButtonText")) {
                // MORE_MENU performs a basket action carrying the email; any other mode, including
                // null, asks the activity to show the reset fragment, and if the activity is not a
                // BasketView the safe cast yields null and nothing happens.
                when (mode) {
                    WSConstants.SignInMode.MORE_MENU -> performAction(
                        BasketActions.buildAction("GOTO_RESET_PASSWORD", email)
                    )
                    else -> (wsActivity as? BasketView)?.showResetPasswordFragment(email)
                }
            }
        }
    }

    /**
     * Clears the error text but switches it to the valid appearance and tints the field with the
     * valid colour.
     */
    fun showValidState(text: EditText, layout: TextInputLayout) {
        layout.setErrorTextAppearance(R.style.ValidTextAppearance)
        layout.error = ""
        ViewUtils.validateEditText(text, R.color.nwsBodyValidTextColor)
        text.backgroundTintList =
            ColorStateList.valueOf(color(text.context, R.color.nwsBodyValidTextColor))
    }

    /**
     * Invalid blank input, including whitespace only such as "  ", gets the prompt message;
     * invalid non-blank input such as "abc" gets the invalid-email message.
     */
    fun showEmailValidation(text: EditText, layout: TextInputLayout, valid: Boolean) {
        if (valid) {
            showValidState(text = text, layout = layout)
        } else {
            val message =
                if (text.text.toString().isBlank()) {
                    NNSettingsString("CheckoutEmailPrompt")
                } else {
                    NNSettingsString("CheckoutInvalidEmail")
                }
            layout.setErrorTextAppearance(R.style.ErrorTextAppearance)
            layout.error = message
            ViewUtils.validateEditText(text, R.color.nwsBodyErrorTextColor)
            text.backgroundTintList = ColorStateList.valueOf(color(text.context, R.color.nwsBodyErrorTextColor))
        }
    }

    /**
     * Unlike showValidState, this leaves the error text appearance as it was and only resets text
     * and tint to the default colour.
     */
    fun showDefaultState(text: EditText, layout: TextInputLayout) {
        layout.error = ""
        ViewUtils.validateEditText(text, R.color.nwsBodyDefaultTextColor)
        text.backgroundTintList =
            ColorStateList.valueOf(
                color(
                    text.context,
                    R.color.nwsBodyDefaultTextColor
                )
            )
    }

    /**
     * Active gives white text on standard blue; inactive gives the inactive text and background
     * colours.
     */
    fun setSendButtonActive(active: Boolean) {
        binding.forgottenPasswordSendButton.run wsButton@{
            setTextColor(
                color(
                    this@wsButton.context,
                    active.then { R.color.colorWhite } ?: R.color.nwsBodyInactiveTextColor
                )
            )
            setBackgroundColor(
                color(
                    this@wsButton.context,
                    active.then { R.color.nwsStandardBlue } ?: R.color.inactive_button_background
                )
            )
        }
    }
}
