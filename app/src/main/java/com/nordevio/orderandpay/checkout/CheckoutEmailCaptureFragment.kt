/*
 * Collects an email address and a confirmation copy during checkout, and reports every text change
 * and every focus loss of each field to the presenter. The presenter then calls showEmailError,
 * showEmailValid, showConfirmEmailError or showConfirmEmailValid to restyle the matching field.
 * The proceed button hands the sign-in mode set in createInstance to presenter.proceedToPayment.
 * hostPresenter is read from the attached context on attach and cleared on detach.
 */
package com.nordevio.orderandpay.checkout

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import helpers.BottomSheetHelper
import utils.NullableFragmentArgument as ModeDelegate
import helpers.afterTextChanged
import basket.BasketCallback2
import presenter.PresenterHolder as BasketHost
import extensions.color
import settings.NNSettingsString
import nb.CheckoutEmailCapturePresenter
import nb.CheckoutEmailCaptureView
import com.nordevio.orderandpay.databinding.CheckoutEmailCaptureBinding
import core.WSConstants

class CheckoutEmailCaptureFragment : WSFragment<CheckoutEmailCaptureBinding, CheckoutEmailCaptureView, CheckoutEmailCapturePresenter>(), CheckoutEmailCaptureView {

    private var hostPresenter: BasketCallback2? = null

    /**
     * Stays null when the fragment is built without createInstance, and proceedToPayment then
     * receives that null.
     */
    private var mode: WSConstants.SignInMode? by ModeDelegate()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the PresenterHolder imported here, or this cast throws
        // ClassCastException; a null presenter from the host is kept as null.
        hostPresenter = (context as BasketHost).getPresenter() as BasketCallback2?
    }

    override fun onDetach() {
        super.onDetach()
        hostPresenter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            // Every label and hint comes from a settings key rather than layout text, so changing
            // the wording needs no code change.
            emailEntryHeaderTV.text = NNSettingsString("CheckoutEmailEntryHeaderText")
            emailEntryTIL.hint = NNSettingsString("CheckoutEmailEntryPlaceholderText")
            confirmEmailEntryTIL.hint = NNSettingsString("CheckoutConfirmEmailEntryPlaceholderText")
            emailEntryBTN.text = NNSettingsString("CheckoutEmailEntryActionButtonText")
        }
        activity?.invalidateOptionsMenu()
        setToolbarTitle(NNSettingsString("CheckoutEmailEntryViewTitle"))
        binding.emailEntryET.apply {
            // Checking on focus loss catches a field the user leaves without typing, which
            // afterTextChanged alone would not report.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) presenter.onEmailChanged(text.toString()) }
            afterTextChanged { presenter.onEmailChanged(it) }
        }
        binding.confirmEmailEntryET.apply {
            // The confirmation field is wired the same way but goes to onConfirmationChanged, so
            // the presenter can compare it with the first address.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) presenter.onConfirmationChanged(text.toString()) }
            afterTextChanged { presenter.onConfirmationChanged(it) }
        }
        // Runs after both fields are wired, so a tap on proceed can only happen once validation
        // callbacks are in place.
        setProceedButton()
    }

    override fun setProceedButton() {
        binding.emailEntryBTN.setOnClickListener{
            presenter.proceedToPayment(mode)
        }
    }

    override fun createPresenter(): CheckoutEmailCapturePresenter {
        return CheckoutEmailCapturePresenter()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): CheckoutEmailCaptureBinding {
        return CheckoutEmailCaptureBinding.inflate(layoutInflater, container, false)
    }

    override fun showEmailError(error: String) {
        // The error appearance is set before the message so the text shows in error style, and the
        // underline is recoloured both through the helper and through the tint.
        binding.emailEntryTIL.setErrorTextAppearance(R.style.ErrorTextAppearance)
        binding.emailEntryTIL.error = error
        BottomSheetHelper.validateEditText(binding.emailEntryET, R.color.nwsBodyErrorTextColor)
        binding.emailEntryET.backgroundTintList = ColorStateList.valueOf(binding.emailEntryET.context.color(R.color.nwsBodyErrorTextColor))
    }

    override fun showEmailValid() {
        binding.emailEntryTIL.apply {
            setErrorTextAppearance(R.style.ValidTextAppearance)
            // A blank but non-empty message keeps TextInputLayout in its error state, so the
            // ValidTextAppearance style stays visible; an empty string, as in resetFieldStyle,
            // would hide that area instead.
            error = " "
        }

        binding.emailEntryET.apply {
            BottomSheetHelper.validateEditText(
                this,
                R.color.nwsBodyValidTextColor
            )

            backgroundTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyValidTextColor))
        }
    }

    override fun showConfirmEmailError(error: String) {
        binding.confirmEmailEntryTIL.setErrorTextAppearance(R.style.ErrorTextAppearance)
        binding.confirmEmailEntryTIL.error = error
        BottomSheetHelper.validateEditText(binding.confirmEmailEntryET, R.color.nwsBodyErrorTextColor)
        binding.confirmEmailEntryET.backgroundTintList = ColorStateList.valueOf(binding.confirmEmailEntryET.context.color(R.color.nwsBodyErrorTextColor))
    }

    override fun showConfirmEmailValid() {
        binding.confirmEmailEntryTIL.apply {
            setErrorTextAppearance(R.style.ValidTextAppearance)
            // Same single-space trick as showEmailValid, applied to the confirmation field.
            error = " "
        }
        binding.confirmEmailEntryET.apply {
            BottomSheetHelper.validateEditText(
                this,
                R.color.nwsBodyValidTextColor
            )
            backgroundTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyValidTextColor))
        }
    }

    /**
     * Puts a field back to the default colour, and the empty error string clears any error or
     * valid message set earlier.
     */
    fun resetFieldStyle(editText: EditText, til: TextInputLayout) {
        til.error = ""
        BottomSheetHelper.validateEditText(editText, R.color.nwsBodyDefaultTextColor)
        editText.backgroundTintList =
            ColorStateList.valueOf(editText.context.color(R.color.nwsBodyDefaultTextColor))
    }

    companion object {
        fun createInstance(signInMode: WSConstants.SignInMode): CheckoutEmailCaptureFragment {
            val fragment = CheckoutEmailCaptureFragment()
            // Setting mode before the instance is returned means it is already there when the
            // button listener reads it in setProceedButton.
            fragment.mode = signInMode
            return fragment
        }
    }

}
