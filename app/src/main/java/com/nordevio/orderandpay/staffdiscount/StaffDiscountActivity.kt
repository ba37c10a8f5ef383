/*
 * Shows the staff discount screen. It fills its labels and links from NNSettings keys, attaches
 * focus and text listeners to the email field, and lets the continue button proceed only when both
 * checkboxes are ticked. onCreate runs displayTermsAndConditions first, so the email is pre-filled
 * before the listeners exist, then calls setContinueButton to give the button its first state.
 * When both boxes are ticked, continue passes the typed email to the presenter's confirm.
 * Otherwise it marks both boxes with error icons. The email methods switch the field between
 * error, valid and default colours.
 */
package com.nordevio.orderandpay.staffdiscount

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.widget.EditText
import android.widget.TextView

import staff.EmailFocusListener
import staff.EmailTextWatcher
import staff.StaffDiscountPresenter
import staff.StaffDiscountView
import staff.ValidationDialogAction

import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityStaffDiscountBinding

import common.EditTextValidator
import helpers.afterTextChanged
import extensions.safeShow
import extensions.viewBinding

import dialogs.DialogBuilder as AppDialogBuilder

import logging.AppLogger

import extensions.color
import extensions.show

import settings.NNSettingsBool
import settings.NNSettingsString

import extensions.runAction
import settings.NNSettingsUrl

import preferences.PreferenceStore

class StaffDiscountActivity : WSActivity<StaffDiscountView, StaffDiscountPresenter>(),
    StaffDiscountView {

    /**
     * Every other method reaches the views through this delegate, and onCreate passes its root to
     * setContentView.
     */
    val binding by viewBinding(ActivityStaffDiscountBinding::inflate)

    companion object {
        // Passed as a drawable resource id to setCompoundDrawablesWithIntrinsicBounds, where 0
        // means no drawable on that side.
        private const val NONE = 0
    }

    override fun createPresenter() = StaffDiscountPresenter()

    /**
     * Reads each label and link from settings. The saved email is filled in only when both the
     * ShouldEmailPrepopulate setting and the stored userIsStaff flag are true.
     */
    override fun displayTermsAndConditions() {
        with(binding) {
            staffEmailEditText.clearFocus()
            staffEmailEditText.hint = NNSettingsString("StaffDiscountEditTextMessage")

            if (NNSettingsBool("ShouldEmailPrepopulate") && PreferenceStore.getBoolean("userIsStaff", false)) {
                // This runs in onCreate before the email listeners are attached, so filling in the
                // text here does not reach EmailTextWatcher.
                staffEmailEditText.setText(PreferenceStore.getString("staffEmail"), TextView.BufferType.EDITABLE)
            }

            termsText.text = NNSettingsString("StaffDiscountTermsText")
            termsAndConditionsText.text = NNSettingsString("StaffDiscountTermsAndConditionsText")

            policyLink.apply {
                text = NNSettingsString("StaffDiscountPolicyLinkText")
                // The OR keeps the existing paint flags and only adds underlining.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            privacyPolicyLink.apply {
                text = NNSettingsString("StaffDiscountPrivacyPolicyLinkText")
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            // Each URL is read from settings when the link is tapped, not when the listener is
            // set.
            privacyPolicyLink.setOnClickListener { runAction(NNSettingsUrl("StaffDiscountPrivacyPolicyURL")) }

            policyLink.setOnClickListener { runAction(NNSettingsUrl("StaffDiscountPolicyURL")) }

            termsInstructionText.text = NNSettingsString("StaffDiscountTermsInstructionText")

            basketInformationText.text = NNSettingsString("StaffDiscountBasketInformationText")

            continueButton.text = NNSettingsString("StaffDiscountContinueButton")

            // Both boxes share one handler, so tapping either clears the icons on both and
            // re-checks the button.
            termsCheckBox.setOnClickListener { onCheckboxTapped() }
            basketCheckBox.setOnClickListener { onCheckboxTapped() }
        }
    }

    /**
     * Puts the error drawable at the right of both boxes, whichever is unchecked. Continue calls
     * this while a box is unticked, and onCheckboxTapped removes the icons.
     */
    fun showCheckboxErrors() {
        binding.termsCheckBox.setCompoundDrawablesWithIntrinsicBounds(
            NONE,
            NONE,
            R.drawable.single_choice_checkbox_error,
            NONE
        )

        binding.basketCheckBox.setCompoundDrawablesWithIntrinsicBounds(
            NONE,
            NONE,
            R.drawable.single_choice_checkbox_error,
            NONE
        )
    }

    override fun showEmailError() {
        with(binding.emailInputLayout) {
            setErrorTextAppearance(R.style.ErrorTextAppearance)

            error = binding.staffEmailEditText.text.let {
                NNSettingsString(
                    when {
                        it.isBlank() -> "StaffDiscountEmailErrorMessage"
                        !Patterns.EMAIL_ADDRESS.matcher(binding.staffEmailEditText.text.toString()).matches() -> "StaffDiscountInvalidEmailFormErrorText"
                        else -> "StaffDiscountEmailNotFound"
                    }
                )
            }
            // The text colour and the underline tint both take nwsBodyErrorTextColor, matching the
            // error message.
            EditTextValidator.validateEditText(binding.staffEmailEditText, R.color.nwsBodyErrorTextColor)
            binding.staffEmailEditText.backgroundTintList = ColorStateList.valueOf(binding.staffEmailEditText.context.color(R.color.nwsBodyErrorTextColor))
        }
    }

    /**
     * Only recolours the field and leaves any error text on the layout; resetEmailField is what
     * clears it.
     */
    override fun showEmailValid() {
        with(binding.staffEmailEditText) {
            EditTextValidator.validateEditText(this, R.color.nwsBodyValidTextColor)
            backgroundTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyValidTextColor))
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its positive button, which uses
     * that method's default action. The failure is logged after the dialog is shown.
     */
    fun showStaffNetworkErrorDialog() {
        AppDialogBuilder(this).apply {
            setTitle(NNSettingsString("StaffDiscountNetworkFailedDialogTitle"))
            setMessage(NNSettingsString("StaffDiscountNetworkFailedDialogMessage"))
            imageView.show()
            setCancelable(false)
            setPositiveButton()
        }.create().safeShow()
        AppLogger.e(null, "Network call has failed")
    }

    /**
     * Built like the network dialog, except the positive button runs a ValidationDialogAction
     * bound to this activity.
     */
    fun showStaffValidationErrorDialog() {
        AppDialogBuilder(this).apply {
            setTitle(NNSettingsString("StaffDiscountFailedDialogTitle"))
            setMessage(NNSettingsString("StaffDiscountFailedDialogMessage"))
            imageView.show()
            setCancelable(false)
            setPositiveButton(action = ValidationDialogAction(this@StaffDiscountActivity))
        }.create().safeShow()
        AppLogger.e(null, "User has not been validated as staff")
    }

    /**
     * Each call restyles the button and replaces its click listener, so only the result of the
     * latest checkbox state applies.
     */
    override fun setContinueButton() {
        with(binding) {
            if (termsCheckBox.isChecked && basketCheckBox.isChecked) {
                continueButton.apply {
                    setTextColor(context.color(R.color.inactive_button_background))
                    setBackgroundColor(context.color(R.color.nwsTitleCtaBtnTextColor))
                }.setOnClickListener { presenter.confirm(staffEmailEditText.text.toString()) }
            } else {
                continueButton.apply {
                    setBackgroundColor(context.color(R.color.inactive_button_background))
                    setTextColor(context.color(R.color.nwsBodyInactiveTextColor))
                }.setOnClickListener { showCheckboxErrors() }
            }
        }
    }

    /** A checkbox tapped: its error icons go and the continue button follows the boxes. */
    private fun onCheckboxTapped() {
        // Clears both boxes because showCheckboxErrors always marks both together.
        binding.termsCheckBox.setCompoundDrawablesWithIntrinsicBounds(NONE, NONE, NONE, NONE)
        binding.basketCheckBox.setCompoundDrawablesWithIntrinsicBounds(NONE, NONE, NONE, NONE)
        setContinueButton()
    }

    /**
     * Returns a field to neutral by setting empty error text and the default colour for both text
     * and tint. It takes the views as arguments rather than reading binding.
     */
    fun resetEmailField(primaryEmailEditText: EditText, emailInputLayout: TextInputLayout) {
        emailInputLayout.error = ""
        EditTextValidator.validateEditText(primaryEmailEditText, R.color.nwsBodyDefaultTextColor)
        primaryEmailEditText.backgroundTintList = ColorStateList.valueOf(
            primaryEmailEditText.context.color(
                R.color.nwsBodyDefaultTextColor
            )
        )
    }

    /*-------------------------------------------------------------------------* LIFECYCLE *--------------------------------------------------------------------------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Must run before the listeners below are attached, so that the pre-filled email does not
        // trigger them.
        displayTermsAndConditions()

        binding.apply {
            staffEmailEditText.apply {
                // Both listeners receive this activity and the binding, so they can reach its
                // views and methods.
                onFocusChangeListener =
                    EmailFocusListener(this@StaffDiscountActivity, this, binding)
                afterTextChanged(
                    EmailTextWatcher(
                        this@StaffDiscountActivity,
                        this,
                        binding
                    )
                )
            }
        }

        // Gives the continue button its first colours and click listener, matching the checkboxes'
        // initial state.
        setContinueButton()
    }


    /*-------------------------------------------------------------------------* ACTION BAR *-------------------------------------------------------------------------*/

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit, menu)

        // The close item stores false under showStaffDiscountUI and then finishes the activity.
        setMenuText(
            menu,
            NNSettingsString("StaffDiscountCloseButton")
        ) {
            PreferenceStore.putBoolean("showStaffDiscountUI", false)
            finish()
        }

        // Returning true lets the inflated menu be displayed.
        return true
    }

}
