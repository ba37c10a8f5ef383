/*
 * Renders the sign-in screen for either checkout or the more menu, choosing its copy and visible
 * sections from the mode and any passed-in email. The factory methods store the mode, action and
 * existing email; onAttach then uses the mode to bind to the host (an account activity or a basket
 * presenter), and the click handlers forward to whichever one was bound. Both input fields are
 * validated by the presenter as their text changes, the result is cached in emailValid or
 * passwordValid, and that cached flag decides the styling shown when a field loses focus.
 */
package com.nordevio.orderandpay.signin

import moremenu.MoreView as AccountActivity
import actions.BasketActions
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import auth.PrepopulateEmailFallback
import auth.SignInPresenter
import auth.SignInView
import basket.BasketCallback2
import basket.BasketPresenterHost
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.R
import core.WSConstants.SignInMode
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.databinding.SignInBinding
import extensions.color
import extensions.goneIf
import extensions.orFalse
import extensions.showIf
import extensions.then
import utils.FragmentArgument as ArgumentDelegate
import utils.NullableFragmentArgument as NullableArgumentDelegate
import utils.ViewUtils
import helpers.afterTextChanged
import extensions.showIf
import settings.NNSettingsBool
import settings.NNSettingsString

class SignInFragment : WSFragment<SignInBinding, SignInView, SignInPresenter>(), SignInView {

    companion object Factory {

        /**
         * Only this factory sets action, and only createPopulatedInstance sets existingEmail, so
         * each instance carries at most one of the two.
         */
        fun createInstance(signInMode: SignInMode, action: String? = null): SignInFragment {
            val signInFragment = SignInFragment()
            signInFragment.mode = signInMode
            signInFragment.action = action
            return signInFragment
        }

        fun createPopulatedInstance(signInMode: SignInMode, existingEmail: String?): SignInFragment {
            val signInFragment = SignInFragment()
            signInFragment.mode = signInMode
            signInFragment.existingEmail = existingEmail
            return signInFragment
        }
    }

    /**
     * Assigned only by the factory methods through the private setter; onAttach reads it, so it
     * must be set before the fragment is attached.
     */
    override var mode: SignInMode by ArgumentDelegate()
        private set
    private var existingEmail: String? by NullableArgumentDelegate()
    private var action: String? by NullableArgumentDelegate()

    private var basketCallback: BasketCallback2? = null
    private var accountActivity: AccountActivity? = null

    /**
     * Written by the presenter's validation callback and by email prepopulation, and read when a
     * field loses focus to pick valid or error styling.
     */
    var emailValid = false
    var passwordValid = false

    override fun createPresenter(): SignInPresenter = SignInPresenter()

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): SignInBinding {
        return SignInBinding.inflate(layoutInflater, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The casts require a matching host: in MORE_MENU an AccountActivity, otherwise a
        // BasketPresenterHost whose presenter is a BasketCallback2. A mismatched host throws
        // ClassCastException. Only one of the two references is ever set, so the other stays null.
        if(mode == SignInMode.MORE_MENU){
            accountActivity = context as AccountActivity
        }else{
            basketCallback = (context as BasketPresenterHost).presenter as BasketCallback2
        }
    }

    override fun onDetach() {
        // Dropping both references keeps the fragment from holding on to its host after detaching.
        super.onDetach()
        basketCallback = null
        accountActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val checkout = mode == SignInMode.CHECKOUT
        // The then/elvis pair picks the checkout title key when the mode is CHECKOUT and the
        // more-menu key otherwise.
        val signInTitle = checkout.then { "SignInCheckoutTitle" } ?: "SignInMoreMenuTitle"
        setToolbarTitle(NNSettingsString(signInTitle))
        // True only for a non-null, non-blank email: null gives a null isNotBlank(), which orFalse
        // turns into false, and "  " gives false.
        val prePopulatedEmailCheckout = existingEmail?.isNotBlank().orFalse()

        with(binding) {
            with(reusableHeader) {
                reusableHeaderTitle.text = NNSettingsString("SignInHeaderTitle")

                reusableHeaderSubtitle.apply {
                    goneIf { prePopulatedEmailCheckout }
                    text = NNSettingsString("SignInHeaderSubtitle")
                }

            }

            with(reusableInfoMessage) {

                reusableInfoMessageAttentionIcon.apply {
                    showIf{prePopulatedEmailCheckout}
                    setImageResource(prePopulatedEmailCheckout.then { R.drawable.icn_attention_small } ?: R.drawable.icn_card_circle)
                }
                reusableInfoMessageIcon.apply {
                    goneIf { prePopulatedEmailCheckout }
                }
                // Priority order: a prepopulated email wins, then checkout mode, then the
                // more-menu fallback. A populated instance in MORE_MENU therefore still shows the
                // existing-email message.
                reusableInfoMessageText.text = NNSettingsString(prePopulatedEmailCheckout.then { "SignInExistingEmailMessage" } ?: checkout.then { "SignInInfoMessage" } ?: "SignInInfoMessageMoreMenu")
            }

            signInBottomSectionHeader.apply {
                text = NNSettingsString("SignInBottomSectionHeader")
                goneIf { prePopulatedEmailCheckout }
            }
            signInBottomSectionMoreSeparatorText.apply {
                text = NNSettingsString("SignInBottomSectionHeaderExistingEmail")
                showIf { prePopulatedEmailCheckout }
            }
            signInBottomSeparator.apply { showIf { prePopulatedEmailCheckout } }
            signInCta.apply {
                text = NNSettingsString("SignInCTAText")
                setOnClickListener{
                    // Sends the raw text of both fields to the presenter; the cached valid flags
                    // are not checked here.
                    presenter.onSignIn(signInEmailEdit.text.toString(),signInPasswordTextInput.text.toString())
                }
            }
            setupField(signInEmailEdit, signInEmailTextInputLayout, true)
            setupField(signInPasswordTextInput, signInPasswordTextInputLayout, false)
            signInContinueAsGuest.apply {
                // The guest option appears only in checkout, where basketCallback is the bound
                // host.
                showIf { mode == SignInMode.CHECKOUT }
                text = NNSettingsString("SignInContinueAsGuestCTAText")
                setOnClickListener { continueCheckout() }
            }
            signInForgottenPassword.apply {
                text = NNSettingsString("SignInForgottenPasswordText")
                setOnClickListener { resetPassword() }
            }
            signInRegistration.apply {
                if (mode == SignInMode.MORE_MENU) {
                    // The black background is applied only in MORE_MENU; other modes keep the
                    // layout's own background.
                    setBackgroundColor(context.color(R.color.colorBlack))
                }
                text = NNSettingsString(prePopulatedEmailCheckout.then { "SignInNewRegistrationCTAText" } ?: "SignInRegistrationCTAText")
                setOnClickListener { openAccountDetails() }
            }
            keepMeSignedInText.text = NNSettingsString("KeepMeSignedInText")
            keepMeSignedInCheckBox.apply {
                // The checkbox's initial state comes from a setting rather than from any saved
                // user choice.
                isChecked = NNSettingsBool("SignInKeepMeSignInSelected")
            }
        }
    }

    /**
     * With a null basketCallback (MORE_MENU), this does nothing.
     */
    override fun continueCheckout() {
        basketCallback?.goToSavedCards()
    }

    override fun openAccountDetails() {
        accountActivity?.openAccountDetails()
    }

    /**
     * Only one of the two references is non-null after onAttach, so in practice just one of these
     * calls acts. Either way it passes along the current email text.
     */
    override fun resetPassword() {
        basketCallback?.goToResetPassword(binding.signInEmailEdit.text.toString())
        accountActivity?.performAction(BasketActions.buildAction("GOTO_FORGOTTEN_PASSWORD", binding.signInEmailEdit.text.toString()))
    }

    fun setupField(field: EditText, layout: TextInputLayout, isEmail: Boolean) {
        with(field) {

            if (isEmail) {
                // Prepopulation runs before the afterTextChanged watcher is registered, so the
                // text set there never goes through validateField. That is why prepopulateEmail
                // sets emailValid itself.
                prepopulateEmail(field)
            }

            hint = NNSettingsString(if (isEmail) "SignInEmailPlaceholderText" else "SignInPasswordPlaceholderText")

            // The error state is shown only on blur. While the user types, the watcher below
            // switches only between valid and default styling.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    showFieldState(field, layout, if (isEmail) emailValid else passwordValid)
                }
            }

            afterTextChanged {
                // A valid result sets the flag and shows valid styling; return@validateField skips
                // the reset below. Otherwise the flag is cleared and the field goes back to
                // neutral styling rather than error styling.
                presenter.validateField(field.text.toString(), isEmail) { validField ->
                    if (validField) {
                        if (isEmail)
                            emailValid = true
                        else
                            passwordValid = true

                        showValidField(field, layout)
                        return@validateField
                    }

                    if (isEmail)
                        emailValid = false
                    else
                        passwordValid = false

                    showDefaultField(field, layout)
                }
            }
        }
    }

    // Falls back to a stored email only when no existing email was passed in and the setting allows it.
    private fun prepopulateEmail(text: EditText) {
        val shouldPrepopulateEmail = NNSettingsBool("SignInShouldPrepopulateEmail")
        (existingEmail ?: shouldPrepopulateEmail.then(PrepopulateEmailFallback))?.let {
            text.setText(it)
            emailValid = true
        }
    }


    fun showValidField(text: EditText, layout: TextInputLayout) {
        with(layout) {
            // Switches the error text appearance to the valid style and sets an empty error
            // string, which clears any earlier error message.
            setErrorTextAppearance(R.style.ValidTextAppearance)
            error = ""
        }

        with(text) {
            ViewUtils.validateEditText(text, R.color.nwsBodyValidTextColor)
            backgroundTintList = ColorStateList.valueOf(context.color(R.color.nwsBodyValidTextColor))
        }
    }

    fun showDefaultField(text: EditText, layout: TextInputLayout) {
        // Only the error text is cleared here, so the text appearance keeps whatever style was set
        // last.
        layout.error = ""

        with(text) {
            ViewUtils.validateEditText(text, R.color.nwsBodyDefaultTextColor)
            backgroundTintList = ColorStateList.valueOf(context.color(R.color.nwsBodyDefaultTextColor))
        }
    }

    fun showFieldState(text: EditText, layout: TextInputLayout, isValid: Boolean) {
        if (isValid) {
            showValidField(text, layout)
            return
        }

        // A blank field picks the prompt key and non-blank text picks the invalid key. These are
        // the same two keys for the email and password fields.
        val invalidField = NNSettingsString(if (text.text.toString().isBlank()) "CheckoutEmailPrompt" else "CheckoutInvalidEmail")
        with(layout) {
            setErrorTextAppearance(R.style.ErrorTextAppearance)
            error = invalidField
        }
        ViewUtils.validateEditText(text, R.color.nwsBodyErrorTextColor)
        text.backgroundTintList = ColorStateList.valueOf(text.context.color(R.color.nwsBodyErrorTextColor))
    }
}
