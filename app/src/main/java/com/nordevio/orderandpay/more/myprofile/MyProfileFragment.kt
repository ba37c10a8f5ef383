/*
 * Shows the current email and two entry fields, h and c, with all labels taken from
 * NNSettingsString. Each edit or loss of focus in either field hands both current texts to the
 * presenter, and the update button sends them to updateEmail. The MyProfileView overrides below
 * restyle the fields, their error messages and the button. Each valid or error method touches only
 * one field, so the two fields are styled independently. setHasOptionsMenu in onCreate is what
 * makes onPrepareOptionsMenu run.
 */
package com.nordevio.orderandpay.more.myprofile

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.base.model.ViewSettings
import settings.LocalizedStrings.`object`
import com.nordevio.orderandpay.databinding.MyProfileBinding
import extensions.color
import myprofile.MyProfilePresenter
import myprofile.MyProfilePresenterImpl
import myprofile.MyProfileView
import settings.NNSettingsString
import preferences.getString
import utils.ViewUtils as ValidationHelper
import helpers.afterTextChanged

class MyProfileFragment : WSFragment<MyProfileBinding, MyProfileView, MyProfilePresenter>(), MyProfileView {

    override fun createPresenter(): MyProfilePresenter {
        return MyProfilePresenterImpl()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): MyProfileBinding {
        return MyProfileBinding.inflate(layoutInflater, container, false)
    }

    /**
     * Looked up by its key and may be null; onPrepareOptionsMenu reads it only through safe calls.
     */
    val viewSettings = `object`(
        "MyProfileFragmentViewSettings",
        "",
        ViewSettings::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // An item shows only when menuItems maps its key to true. A null viewSettings, a null map
        // or a missing key falls back to false. An item absent from the menu is skipped by the
        // safe call.
        menu.findItem(R.id.action_bag)?.isVisible = viewSettings?.menuItems?.get("basket") ?: false
        menu.findItem(R.id.action_filter)?.isVisible = viewSettings?.menuItems?.get("filter") ?: false
        menu.findItem(R.id.action_search)?.isVisible = viewSettings?.menuItems?.get("search") ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.handleFragmentViewSettings(viewSettings)

        binding.f.g.text = NNSettingsString("MyProfileUpdateEmailAddressTitle")
        binding.e.text = NNSettingsString("MyProfileCurrentEmailAddressTitle")
        binding.i.text = NNSettingsString("MyProfileEnterNewEmailTitle")
        binding.g.hint = NNSettingsString("CheckoutEmailEntryPlaceholderText")
        binding.b.hint = NNSettingsString("CheckoutConfirmEmailEntryPlaceholderText")
        binding.j.text = NNSettingsString("MyProfileUpdateButtonTitle")

        // Filled once, from getString with the key "email".
        binding.d.text = getString("email")

        binding.h.apply {
            // Losing focus re-checks even without an edit, so leaving an empty field still reaches
            // the presenter; c's current text is always sent alongside.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) presenter.onEmailChanged(text.toString(), binding.c.text.toString()) }
            // Fires on every edit with the new text, paired with the current text of c.
            afterTextChanged { presenter.onEmailChanged(it, binding.c.text.toString()) }
        }

        binding.c.apply {
            // Mirrors the listeners on h but calls onConfirmationChanged; in both pairs h's text
            // comes first and c's text second.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) presenter.onConfirmationChanged(binding.h.text.toString(), text.toString()) }
            afterTextChanged { presenter.onConfirmationChanged(binding.h.text.toString(), it) }
        }

        // Runs on every tap with both texts as they stand at that moment.
        binding.j.setOnClickListener { presenter.updateEmail(binding.h.text.toString(), binding.c.text.toString()) }
    }

    /**
     * Puts a field back to the default body colour for both the validation colour and the
     * background tint, and sets the layout's error text to an empty string.
     */
    fun resetInputField(editText: EditText, til: TextInputLayout) {
        til.error = ""

        ValidationHelper.validateEditText(editText, R.color.nwsBodyDefaultTextColor)
        val cxt = editText.context
        editText.backgroundTintList = ColorStateList.valueOf(
           color(cxt, R.color.nwsBodyDefaultTextColor)
        )
    }

    /**
     * Sets both the validation colour and the background tint to the error colour, replacing any
     * valid styling from an earlier showEmailValid call.
     */
    override fun showEmailError(error: String) {
        binding.g.error = error

        ValidationHelper.validateEditText(binding.h, R.color.nwsBodyErrorTextColor)
        binding.h.backgroundTintList = ColorStateList.valueOf(color(binding.h.context, R.color.nwsBodyErrorTextColor))
    }

    /**
     * Only the colours change here; isEnabled is untouched, so taps still reach the click listener
     * set in onViewCreated.
     */
    override fun disableButton() {
        binding.j.apply {
            val cxt = context
            setBackgroundColor(color(cxt, R.color.inactive_button_background))
            setTextColor(color(cxt, R.color.nwsBodyPlaceholderTextColor))
        }
    }

    override fun enableButton() {
        binding.j.apply {
            val cxt = context
            setBackgroundColor(color(cxt, R.color.cta_button_background))
            setTextColor(Color.WHITE)
        }
    }

    /**
     * Passing null clears the message set by showEmailError. Like the error path, this also sets
     * the background tint.
     */
    override fun showEmailValid() {
        binding.g.error = null

        ValidationHelper.validateEditText(binding.h, R.color.nwsBodyValidTextColor)

        val cxt = binding.h.context
        binding.h.backgroundTintList = ColorStateList.valueOf(
            color(cxt, R.color.nwsBodyValidTextColor)
        )
    }

    /**
     * Same as showEmailError, applied to c and its layout b.
     */
    override fun showConfirmEmailError(error: String) {
        binding.b.error = error

        ValidationHelper.validateEditText(binding.c, R.color.nwsBodyErrorTextColor)
        binding.c.backgroundTintList = ColorStateList.valueOf(color(binding.c.context, R.color.nwsBodyErrorTextColor))
    }

    /**
     * Same as showEmailValid for c and b; clearing with null removes the message set by
     * showConfirmEmailError.
     */
    override fun showConfirmEmailValid() {
        binding.b.error = null

        ValidationHelper.validateEditText(binding.c, R.color.nwsBodyValidTextColor)

        val cxt = binding.c.context
        binding.c.backgroundTintList = ColorStateList.valueOf(
            color(cxt, R.color.nwsBodyValidTextColor)
        )
    }

    companion object {
        const val defaultIndex = 0;
    }
}
