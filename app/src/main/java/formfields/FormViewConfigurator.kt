/*
 * Sets up form fields in code. The row's type string picks the keyboard, and the last field's
 * action is Done while the others get Next. Text and check changes go to the helper's
 * updateFormData under the row's form field and label. Date fields take no typing and leave focus
 * handling to their listener.
 */
package formfields

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import com.cyrolor.framework.nnforms.form.model.FormRow
import helpers.afterTextChanged

/** Sets up a form row's field: its input type, keyboard action, and the form data kept as it changes. */
object FormViewConfigurator {

    fun setFieldType(type: String, editText: EditText) {
        // Type strings other than those listed give plain text input; TYPE_NULL brings up no soft
        // keyboard.
        editText.inputType = when (type) {
            "NUMERIC" -> InputType.TYPE_CLASS_NUMBER
            "CAPS" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            "EMAIL" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "PASSWORD" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            "NUMERIC_PASSWORD" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            "DATE", "OPTIONS", "DATE_PICKER" -> InputType.TYPE_NULL
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    /** Typing keeps the row's value in the form data. */
    fun keepValue(row: FormRow, editText: EditText, helperInterface: FormHelper) {
        // Each change sends the whole current text, so the form data holds the latest value after
        // every keystroke.
        editText.afterTextChanged { helperInterface.updateFormData(row.formField, row.label, it) }
    }

    fun configureEditText(row: FormRow, editText: EditText, isLast: Boolean, helperInterface: FormHelper, listener: (Boolean) -> Unit) {
        setFieldType(row.type, editText)
        editText.imeOptions = if (isLast) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        keepValue(row, editText, helperInterface)
        // The listener hears every focus gain as true and every loss as false.
        editText.setOnFocusChangeListener { _, hasFocus -> listener(hasFocus) }
    }

    /**
     * Option fields get the same setup as text fields; setFieldType still goes by the row's type.
     */
    fun configureOptionEditText(row: FormRow, editText: EditText, isLast: Boolean, helperInterface: FormHelper, listener: (Boolean) -> Unit) =
        configureEditText(row, editText, isLast, helperInterface, listener)

    /**
     * Unlike configureEditText, this sets no type from the row and keeps no value as the text
     * changes.
     */
    fun configureDateEditText(row: FormRow, editText: EditText, isLast: Boolean, helperInterface: FormHelper, listener: (View, Boolean) -> Unit) {
        editText.inputType = InputType.TYPE_NULL
        editText.imeOptions = if (isLast) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        editText.setOnFocusChangeListener(listener)
    }

    fun configureCheckBox(checkBox: CheckBox, row: FormRow, helperInterface: FormHelper) {
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            val value = if (isChecked) row.selected?.takeIf { it.isNotEmpty() } ?: "true" else row.unselected?.takeIf { it.isNotEmpty() } ?: "false"
            helperInterface.updateFormData(row.formField, row.label, value)
        }
    }
}
