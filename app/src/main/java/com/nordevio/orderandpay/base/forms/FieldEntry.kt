/*
 * Renders one form row as a Material text field and reports its value and validation state through
 * FormHelper. The constructor inflates the layout and keeps the input layout and edit text.
 * bindRow must run before use, because it sets the hint, icons, input type and focus handling from
 * the row. Losing focus sends the current text to passesValidation, whose result returns through
 * setLayoutError to restyle the field. setValueFromForm writes a value in from outside.
 */
package com.nordevio.orderandpay.base.forms

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.nordevio.orderandpay.databinding.FormFieldEntryBinding
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.utils.NoMenuEditText
import com.nordevio.orderandpay.utils.WSTextInputLayout
import extensions.color
import extensions.layoutInflater
import extensions.then
import formfields.FormFieldView
import formfields.FormHelper
import formfields.FormViewConfigurator
import com.google.android.material.textfield.TextInputLayout

class FieldEntry(context: Context) : LinearLayout(context), FormFieldView {
    lateinit var textInputLayout: WSTextInputLayout
        private set
    lateinit var editText: NoMenuEditText
        private set

    /**
     * Read fresh from the edit box on each access, so validation sees the text typed so far.
     */
    val fieldValue: String
        get() = editText.text.toString()

    init {
        val binding = FormFieldEntryBinding.inflate(layoutInflater(), this)
        textInputLayout = binding.formInputLayout
        editText = binding.formEditText
    }

    override fun bindRow(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View {
        tag = row.formField

        textInputLayout.apply {
            // Required rows show their placeholder passed through addAsterisk; optional rows show
            // it unchanged.
            hint = row.isRequired.then { helperInterface.addAsterisk(row.placeHolder) } ?: row.placeHolder
            setErrorTextAppearance(R.style.ValidTextAppearance)
            // Only rows of type PASSWORD get the show/hide toggle; all others fall back to
            // DEFAULT_VALUE.
            endIconMode = (row.type == "PASSWORD").then { TextInputLayout.END_ICON_PASSWORD_TOGGLE } ?: DEFAULT_VALUE
            isHintEnabled = true
            isHintAnimationEnabled = true
            isErrorEnabled = true
        }

        editText.apply {
            // The last row's keyboard action finishes input; earlier rows move on to the next
            // field.
            imeOptions = isLast.then { EditorInfo.IME_ACTION_DONE } ?: EditorInfo.IME_ACTION_NEXT
            // A missing or unknown iconResource name makes getIdentifier return 0, which leaves
            // the start drawable empty.
            val iconId =
                resources.getIdentifier(
                    row.other["iconResource"] ?: "",
                    "drawable",
                    context.packageName
                )
            // Options rows skip this tint, so their icon and dropdown arrow keep their own colours
            // until the first setLayoutError.
            if (row.type != "OPTIONS") {
                compoundDrawableTintList =
                    ColorStateList.valueOf(context.color(R.color.unverified_drawable))
            }
            // The sides run start, top, end, bottom, and 0 sets no drawable, so only options rows
            // show the arrow at the end.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                iconId,
                0,
                (row.type == "OPTIONS").then { R.drawable.icn_dropdown_arrow } ?: DEFAULT_VALUE,
                0
            )

            setSingleLine()
            FormViewConfigurator.setFieldType(row.type, this)
            FormViewConfigurator.keepValue(row, this, helperInterface)

            // Leaving the field checks it; an options row picks its option on focus.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && row.type == "OPTIONS") helperInterface.optionSelected(row) { setText(it.label) }
                else if (!hasFocus) helperInterface.passesValidation(row, fieldValue) { setLayoutError(it) }
            }
        }
        return this
    }

    override fun setLayoutError(error: String?) {
        // Both branches retint the underline and the icons, replacing the unverified tint that
        // bindRow gave non-options rows.
        if (error.isNullOrEmpty()) {
            textInputLayout.setErrorTextAppearance(R.style.ValidTextAppearance)
            // blank error shown with the valid styling
            textInputLayout.error = " "
            editText.backgroundTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyValidTextColor))
            editText.compoundDrawableTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyValidTextColor))
        } else {
            textInputLayout.apply {
                setErrorTextAppearance(R.style.ErrorTextAppearance)
                this.error = error
            }
            editText.backgroundTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyErrorTextColor))
            editText.compoundDrawableTintList =
                ColorStateList.valueOf(context.color(R.color.nwsBodyErrorTextColor))
        }
    }

    override fun setValueFromForm(value: String) {
        editText.setText(value)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
