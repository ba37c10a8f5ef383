/*
 * Shows a form row whose value is picked from options, in a Material text field. The constructor
 * inflates and attaches the entry layout. bindRow sets the hint, turns on error display and gives
 * the configurator a listener that takes a Boolean. True asks the helper to let the user choose an
 * option and writes its label into the field. False validates the field's current text.
 */
package com.cyrolor.framework.nnforms.form.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import extensions.layoutInflater
import extensions.then
import formfields.FormFieldView
import formfields.FormHelper
import formfields.FormViewConfigurator

open class OptionsEditTextView(context: Context) : LinearLayout(context), FormFieldView {

    lateinit var editText: TextInputEditText
    lateinit var inputLayout: TextInputLayout

    init {
        val layout = layoutInflater().inflate(R.layout.item_entry, this, true)

        inputLayout = layout.findViewById(R.id.form_input_edit_layout)
        editText = layout.findViewById(R.id.form_input_edit_text)
    }

    override fun bindRow(
        row: FormRow,
        isLast: Boolean,
        helperInterface: FormHelper
    ): View {

        tag = row.formField

        inputLayout.run {

            hint = (row.isRequired.then { helperInterface.addAsterisk(row.placeHolder) } ?: row.placeHolder)

            isHintEnabled = true

            isHintAnimationEnabled = true

            isErrorEnabled = true
        }

        FormViewConfigurator.configureOptionEditText(
            row = row,
            editText = editText,
            isLast = isLast,
            helperInterface = helperInterface,
            listener = {
                when (it) {
                    true -> helperInterface.optionSelected(row) {
                        // Only the option's label goes into the field, so validation on the next
                        // false call checks that label.
                        editText.setText(it.label)
                    }
                    // Inside the inner listener, it is the helper's error value, which shadows the
                    // outer Boolean and goes straight to setLayoutError.
                    false -> helperInterface.passesValidation(
                        row = row,
                        input = editText.text.toString(),
                        listener = { setLayoutError(it) })
                }
            })

        return this
    }

    override fun setLayoutError(error: String?) {
        inputLayout.error = error
    }

    override fun setValueFromForm(value: String) {
        editText.setText(value)
    }

}
