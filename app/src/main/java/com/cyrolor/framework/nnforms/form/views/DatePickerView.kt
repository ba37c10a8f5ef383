/*
 * Displays a date form row as a Material text field whose focus drives the date picker. The
 * constructor inflates and attaches the entry layout and keeps its input layout and edit text.
 * bindRow sets the hint, then passes a focus listener to the configurator. Gaining focus asks the
 * helper for a date and writes the chosen text back. Losing focus validates the current text and
 * shows any message through setLayoutError.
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

class DatePickerView(context: Context) : LinearLayout(context), FormFieldView {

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


        inputLayout.apply {

            // Required rows show the placeholder with the helper's asterisk added.
            hint = (row.isRequired.then { helperInterface.addAsterisk(row.placeHolder) } ?: row.placeHolder)

            isHintEnabled = true

            isHintAnimationEnabled = true

        }

        FormViewConfigurator.configureDateEditText(
                row = row,
                editText = editText,
                isLast = isLast,
                helperInterface = helperInterface,
                listener = { _, hasFocus ->

                    if (hasFocus) {
                        // The callback writes the picked date as the field's text, so the next
                        // focus loss validates that text.
                        helperInterface.datePickerSelected(row) { editText.setText(it) }
                    } else {
                        helperInterface.passesValidation(row, editText.text.toString(), listener = {
                            setLayoutError(it)
                        })
                    }

                })

        return this
    }

    override fun setLayoutError(error: String?) {
        // A null error clears the message shown under the field.
        inputLayout.error = error
    }

    override fun setValueFromForm(value: String) {
        editText.setText(value)
    }

}
