/*
 * Renders a plain text-entry form row, and the class is open so other views can extend it. The
 * constructor inflates and attaches the entry layout. bindRow sets the hint, turns on error
 * display and gives the configurator a focus listener. Gaining focus shows the keyboard for this
 * view. Losing focus validates the typed text and routes the helper's result to setLayoutError.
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
import extensions.showKeyboard
import extensions.then
import formfields.FormFieldView
import formfields.FormHelper
import formfields.FormViewConfigurator

open class FieldEntryView(context: Context) : LinearLayout(context), FormFieldView {

    lateinit var editText: TextInputEditText
    lateinit var inputLayout: TextInputLayout

    init {
        val layout = layoutInflater().inflate(R.layout.item_entry, this, true)

        inputLayout = layout.findViewById(R.id.form_input_edit_layout)
        editText = layout.findViewById(R.id.form_input_edit_text)
    }

    override fun bindRow(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View {

        tag = row.formField

        inputLayout.apply {

            hint = (row.isRequired.then { helperInterface.addAsterisk(row.placeHolder) } ?: row.placeHolder)

            isHintEnabled = true
            isHintAnimationEnabled = true
            // Enabling error display lets setLayoutError show the helper's messages under the
            // field.
            isErrorEnabled = true
        }

        FormViewConfigurator.configureEditText(
                row = row,
                editText = editText,
                isLast = isLast,
                helperInterface = helperInterface,
                listener = { hasFocus ->
                    if (hasFocus) {
                        showKeyboard(this)
                    } else {
                        // Validation reads the text at the moment focus leaves, so text set
                        // earlier by setValueFromForm is checked the same way as typed text.
                        helperInterface.passesValidation(row, editText.text.toString(), listener = {
                            setLayoutError(it)
                        })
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
