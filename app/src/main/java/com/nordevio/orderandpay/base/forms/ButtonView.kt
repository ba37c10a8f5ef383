/*
 * Form row view that renders a single button from a FormRow. setUpView copies the row's
 * buttonType, label text and optional top margin onto the button, then reports taps to the
 * FormHelper with the stored buttonType. The enable and disable methods only recolour the button.
 * enableButton picks its background from buttonType, so it must run after buttonType is set.
 */
package com.nordevio.orderandpay.base.forms

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.databinding.FormButtonBinding
import extensions.color
import extensions.dpToPx
import extensions.layoutInflater
import extensions.show
import extensions.then
import extensions.updateMargins
import formfields.FormFieldView
import formfields.FormHelper

class ButtonView @JvmOverloads constructor(context: Context)
    : LinearLayout(context), FormFieldView {

    private var button: TextView
    private var buttonType: String? = null

    init {
        val binding = FormButtonBinding.inflate(layoutInflater(), this)
        button = binding.formButton
    }

    fun setUpView(row: FormRow, helperInterface: FormHelper): View {
        // Stored before enableButton runs, because the background colour depends on it. The same
        // value is also passed back on each tap.
        buttonType = row.other["buttonType"]
        button.text = row.placeHolder
        enableButton()
        button.setOnClickListener { helperInterface.buttonCallback(buttonType) }

        row.other["marginTop"]?.let {
            // marginTop is read as whole dp, so "16" becomes 16dp converted to pixels. A
            // non-integer string throws NumberFormatException.
            button.updateMargins(top = it.toInt().dpToPx())
        }

        button.show()
        return this
    }

    /**
     * Only the colours change here; the click listener set in setUpView stays attached.
     */
    fun disableButton() {
        button.apply {
            setTextColor(color(this@ButtonView.context, R.color.nwsBodyPlaceholderTextColor))
            setBackgroundColor(color(this@ButtonView.context, R.color.inactive_button_background))
        }
    }

    fun enableButton() {
        button.apply {
            setTextColor(color(this@ButtonView.context, android.R.color.white))
            setBackgroundColor(
                color(
                    this@ButtonView.context, (buttonType == "SUBMIT_BUTTON").then { R.color.nwsStandardBlue }
                        ?: android.R.color.black
                )
            )
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
