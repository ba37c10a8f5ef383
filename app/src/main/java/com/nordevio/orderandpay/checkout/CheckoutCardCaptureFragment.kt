/*
 * Drives a card entry screen that either pays at checkout or keeps a card outside checkout,
 * depending on the sign-in mode given to createInstance. The number, expiry and CVV fields get
 * length limits from settings, text watchers and focus-loss checks against the presenter. Failed
 * checks go through cardIsInvalid, which marks the fields and disables submit. validateForm runs
 * the presenter checks over all three fields and passes the result to updateSubmitState, which
 * recolours the submit button and rebinds its click. In checkout mode a tap launches the Braintree
 * contract, whose error result re-runs validateForm; otherwise the payment goes to an activity
 * implementing CheckoutCardTokeniser.
 */
package com.nordevio.orderandpay.checkout

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import cardcapture.BraintreePaymentContract
import cardcapture.CardEntryTitleProvider
import cardcapture.CardNumberFormatter
import cardcapture.CardSubmitLabelProvider
import cardcapture.CardValidationView
import cardcapture.CheckoutCardCapturePresenter
import cardcapture.CheckoutCardCaptureView
import cardcapture.CheckoutCardTokeniser
import cardcapture.CheckoutCardValidationHost
import cardcapture.CvvTextWatcher
import cardcapture.ExpiryDateFormatter
import cardcapture.TextChangeListener
import cardcapture.showInvalidFields
import session.ProductRules
import core.WSConstants
import com.nordevio.orderandpay.databinding.FragmentPayWithCardBinding
import utils.ColorResolver
import extensions.gone
import extensions.goneIf
import extensions.hideIf
import extensions.orZero
import extensions.showIf
import extensions.then
import basket.BasketCallback2
import presenter.PresenterHolder
import settings.NNSettingsInt
import settings.NNSettingsString
import utils.NullableFragmentArgument as NullableDelegate
import utils.ViewUtils
import helpers.afterTextChanged

/**
 * The fragment passes itself to the card number and expiry formatters and to the CVV watcher, so
 * their callbacks can reach the show*Valid and cardIsInvalid methods here.
 */
class CheckoutCardCaptureFragment :
    WSFragment<FragmentPayWithCardBinding, CheckoutCardCaptureView, CheckoutCardCapturePresenter>(),
    CheckoutCardCaptureView,
    CardValidationView {
    /**
     * Null unless set through createInstance; when null, every isForCheckout check below is false
     * and the non-checkout branch runs.
     */
    private var mode by NullableDelegate<WSConstants.SignInMode>()

    var cardNumberWatcher: TextWatcher? = null
    var expiryDateWatcher: TextWatcher? = null
    /**
     * Assigned only in onAttach and only in checkout mode; null otherwise.
     */
    var checkoutPresenter: BasketCallback2? = null
    /**
     * Registered in a property initializer so registration happens before the fragment is created,
     * as the Activity Result API requires.
     */
    val braintreeLauncher = registerForActivityResult(BraintreePaymentContract()) { error ->
        // A refused payment has shown its error: the card can be corrected and paid again.
        if (error != null) validateForm()
    }

    val scanCardLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): FragmentPayWithCardBinding =
        FragmentPayWithCardBinding.inflate(layoutInflater, container, false)

    override fun createPresenter() = CheckoutCardCapturePresenter()

    companion object Factory {
        // Sets mode before the fragment is attached, so onAttach and onViewCreated can read it.
        fun createInstance(signInMode: WSConstants.SignInMode): CheckoutCardCaptureFragment {
            val fragment = CheckoutCardCaptureFragment();
            fragment.mode = signInMode
            return fragment;
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // In checkout mode the host context must implement PresenterHolder, and its presenter must
        // be a BasketCallback2 or null; otherwise a cast throws ClassCastException.
        if(mode == WSConstants.SignInMode.CHECKOUT){
            checkoutPresenter = (context as PresenterHolder).getPresenter() as BasketCallback2?
        }

    }


    /**
     * Clears the host's validation callback and the stored watchers before the view goes, so this
     * fragment keeps no watcher from the old view.
     */
    override fun onDestroyView() {
        (wsActivity as? CheckoutCardValidationHost)?.setCheckoutCardValidationCallback(null)
        cardNumberWatcher = null
        expiryDateWatcher = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Computed once per view; the header, price, save-card checkbox and submit label below all
        // key off it.
        val isForCheckout = mode == WSConstants.SignInMode.CHECKOUT
        // Outside checkout the generic card entry title is used
        setToolbarTitle(NNSettingsString(isForCheckout.then(CardEntryTitleProvider) ?: "MoreMenuCardEntryViewTitle"))

        with(binding) {
            fragmentPayWithCardHeader.title.text = NNSettingsString("SaveCardCaptureCardHeaderTitle")
            fragmentPayWithCardHeader.description.text = NNSettingsString("SaveCardCaptureCardHeaderDescription")
            fragmentPayWithCardHeader.root.goneIf { isForCheckout }
            fragmentPayWithCardAmountToPayText.text = NNSettingsString("CheckoutChoosePaymentAmountToPayText")
            fragmentPayWithCardAmountToPayText.showIf { isForCheckout }
            fragmentPayWithCardPrice.text = ViewUtils.getFormattedPrice(ProductRules.basketResponse?.basketTotal.orZero())
            fragmentPayWithCardPrice.showIf { isForCheckout }
            reusableItemFragmentPayWithCardSeparatorView.root.hideIf { !isForCheckout }
            fragmentPayWithCardSaveCardCheckboxLabel.text = NNSettingsString("CheckoutCardSaveCheckboxText")
            fragmentPayWithCardSaveCardCheckboxLabel.showIf { isForCheckout }
            fragmentPayWithCardSaveCardCheckbox.showIf { isForCheckout }
        }

        // The map fills a {TOTAL} token in the chosen label with the formatted basket total; the
        // fallback key is used when then yields null.
        val totalLabel = NNSettingsString(isForCheckout.then(CardSubmitLabelProvider) ?: "SaveCardCaptureCardSubmitButton", mapOf("{TOTAL}" to ViewUtils.getFormattedPrice(ProductRules.basketResponse?.basketTotal.orZero())))
        binding.submitButton.buttonText.text = totalLabel

        with(binding.partialScanCardButton) {
            scanCardText.text = NNSettingsString("CheckoutScanCardButtonText")
            // The integer tells the shared click listener which action to run: 1 is scan card here
            // and 0 is the action button.
            // No card scanner can be had in this build: the button is not shown.
            root.gone()
        }

        binding.cardNumberLayout.hint = NNSettingsString("CheckoutCardEntryPlaceholderText")
        binding.cardNumberInput.apply {
            // Typed and pasted text is cut at the maximum length read from settings; the expiry
            // and CVV fields below follow the same pattern.
            filters = arrayOf(InputFilter.LengthFilter(NNSettingsInt("CheckoutCreditCardMaxLength")))
            // On focus loss, a non-empty number that fails canCardNumberVerify flags only the card
            // field and disables submit; an empty field is left unflagged.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && text?.isNotEmpty() == true && !presenter.canCardNumberVerify(text.toString())) cardIsInvalid(true, false, false)
            }
            // Kept so onDestroyView can drop it along with the view.
            cardNumberWatcher = afterTextChanged(
                CardNumberFormatter(this, this@CheckoutCardCaptureFragment).let(::TextChangeListener)
            )
        }

        binding.expiryDateLayout.hint = NNSettingsString("CheckoutCardExpiryPlaceholderText")
        binding.expiryDateInput.apply {
            filters = arrayOf(InputFilter.LengthFilter(NNSettingsInt("CheckoutExpiryDateMaxLength")))
            // Same focus-loss rule as the card number, flagging only the expiry field.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && text?.isNotEmpty() == true && !presenter.canExpiryDateVerify(text.toString())) cardIsInvalid(false, true, false)
            }
            expiryDateWatcher = afterTextChanged(
                ExpiryDateFormatter(this, this@CheckoutCardCaptureFragment).let(::TextChangeListener)
            )
        }

        binding.cvvLayout.hint = NNSettingsString("CheckoutCardCvvPlaceholderText")
        binding.cvvInput.apply {
            filters = arrayOf(InputFilter.LengthFilter(NNSettingsInt("CheckoutCvvMaxLength")))
            // Same focus-loss rule, flagging only the CVV field.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && text?.isNotEmpty() == true && !presenter.canCVVVerify(text.toString())) cardIsInvalid(false, false, true)
            }
            afterTextChanged(CvvTextWatcher(this@CheckoutCardCaptureFragment, this))
        }

        // The action button re-displays field errors through showInvalidFields.
        binding.actionButton.setOnClickListener { showInvalidFields() }
        // Sets the first submit colours and click behaviour from whatever the fields hold when the
        // view is built.
        validateForm()
        binding.acceptedMethodsTitle.text = NNSettingsString("CheckoutCardEntryAcceptedMethodsTitle")
        // Asks the host to rebuild its options menu for this screen.
        wsActivity?.invalidateOptionsMenu()
    }

    override fun showCardNumberValid() {
        with(binding.cardNumberLayout) {
            setErrorTextAppearance(R.style.ValidTextAppearance)
            // A single space is non-empty, so the layout keeps its error row shown in the valid
            // style with no visible text, unlike the empty string that resetFieldState sets.
            error = " "
        }
        with(binding.cardNumberInput as EditText){
            ViewUtils.validateEditText(this, R.color.nwsBodyValidTextColor)
            setBackgroundTintList(ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyValidTextColor)))
        }
    }

    /**
     * Same pattern as showCardNumberValid, applied to the expiry field.
     */
    override fun showExpiryDateValid() {
        with(binding.expiryDateLayout) {
            setErrorTextAppearance(R.style.ValidTextAppearance)
            error = " "
        }
        with(binding.expiryDateInput as EditText){
            ViewUtils.validateEditText(this, R.color.nwsBodyValidTextColor)
            setBackgroundTintList(ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyValidTextColor)))
        }
    }

    /**
     * Same pattern as showCardNumberValid, applied to the CVV field.
     */
    override fun showCVVValid() {
        with(binding.cvvLayout) {
            setErrorTextAppearance(R.style.ValidTextAppearance)
            error = " "
        }
        with(binding.cvvInput as EditText) {
            ViewUtils.validateEditText(
                this, R.color.nwsBodyValidTextColor
            )
            setBackgroundTintList(ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyValidTextColor)))
        }
    }



    /**
     * Each flag is applied on its own, so a focus-loss call with (true, false, false) changes only
     * the card field; submit is disabled in every case, even when all three flags are false.
     */
    override fun cardIsInvalid(cardNumberInvalid: Boolean, expiryDateInvalid: Boolean, cvvInvalid: Boolean) {
        if (cardNumberInvalid) {
            showCardNumberError(NNSettingsString("CheckoutInvalidCardError"))
        }
        if (expiryDateInvalid) {
            showExpiryDateError(NNSettingsString("CheckoutInvalidDateError"))
        }
        if (cvvInvalid) {
            showCvvError(NNSettingsString("CheckoutInvalidCvvError"))
        }
        updateSubmitState(false)
    }

    /**
     * The error style and colour replace the valid ones; a null message clears the error text.
     */
    fun showCardNumberError(message: String?) {
        with(binding.cardNumberLayout) {
            setErrorTextAppearance(R.style.ErrorTextAppearance)
            error = message
        }
        with(binding.cardNumberInput as EditText){
            ViewUtils.validateEditText(this, R.color.nwsBodyErrorTextColor)
            setBackgroundTintList(ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyErrorTextColor)))
        }
    }

    fun showExpiryDateError(message: String?) {
        with(binding.expiryDateLayout) {
            setErrorTextAppearance(R.style.ErrorTextAppearance)
            error = message
        }
        with(binding.expiryDateInput as EditText){
            ViewUtils.validateEditText(this, R.color.nwsBodyErrorTextColor)
            setBackgroundTintList(ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyErrorTextColor)))
        }
    }

    fun showCvvError(message: String?) {
        with(binding.cvvLayout) {
            setErrorTextAppearance(R.style.ErrorTextAppearance)
            error = message
        }
        with(binding.cvvInput as EditText){
            ViewUtils.validateEditText(this, R.color.nwsBodyErrorTextColor)
            setBackgroundTintList(ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyErrorTextColor)))
        }
    }

    /**
     * An empty error hides the error row. The background tint is reset here as well.
     */
    fun resetFieldState(text: EditText, layout: TextInputLayout) {
        layout.error = ""
        ViewUtils.validateEditText(text, R.color.nwsBodyDefaultTextColor)
        with(text) {
            backgroundTintList = ColorStateList.valueOf(ColorResolver.color(context, R.color.nwsBodyDefaultTextColor))
        }
    }

    /**
     * Colours are skipped when the fragment has no context, but the click listener is still
     * replaced.
     */
    fun updateSubmitState(enabled: Boolean) {
        context?.let {
            // When then yields null, which is the disabled case, the inactive background resource
            // is used.
            val bgColor = enabled.then(CtaButtonColorProvider) ?: R.color.inactive_button_background
            val color = ColorResolver.color(it, bgColor)
            binding.submitButton.buttonBackground.setBackgroundColor(color)
        }

        context?.let {
            val textColor = enabled.then(PrimaryColorProvider) ?: R.color.nwsBodyPlaceholderTextColor
            val color = ColorResolver.color(it, textColor)
            binding.submitButton.buttonText.setTextColor(color)

            binding.submitButton.buttonIcon.setColorFilter(color)
        }
        // Each call installs a fresh listener that captures this call's enabled, so the most
        // recent updateSubmitState decides what a tap does.
        binding.submitButton.root.setOnClickListener {
            // The payment is built from the current field text and save-card checkbox at tap time.
            // Outside checkout, if the activity is not a CheckoutCardTokeniser, the tap does
            // nothing.
            val payment = presenter.cardPayment(
                binding.cardNumberInput.text.toString(), binding.expiryDateInput.text.toString(), binding.cvvInput.text.toString(),
                binding.fragmentPayWithCardSaveCardCheckbox.isChecked
            )
            // Outside checkout the card is kept by the host (More's saved cards), not paid with.
            if (!enabled) showInvalidFields()
            else if (mode == WSConstants.SignInMode.CHECKOUT) braintreeLauncher.launch(payment)
            else (activity as? CheckoutCardTokeniser)?.tokeniseCard(payment.card, this)
        }
    }

    /**
     * Null field text is passed as an empty string, and the combined result decides both the
     * button colours and the click behaviour.
     */
    fun validateForm() {
        // Each check runs only if the previous field passed
        val isValid = presenter.canCardNumberVerify(
            binding.cardNumberInput.text?.toString() ?: ""
        ) && presenter.canExpiryDateVerify(
            binding.expiryDateInput.text?.toString() ?: ""
        ) && presenter.canCVVVerify(binding.cvvInput.text?.toString() ?: "")
        updateSubmitState(isValid)
    }
}
