/*
 * The form's side of its field views. They ask it for the required-field marker, for date and
 * option pickers that answer through a callback, and for the postcode look-up. They also use it to
 * save a field's value and to check one, with the error message going to the listener.
 */
package formfields

import android.text.SpannableString
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.cyrolor.framework.nnforms.form.model.Option

/** What a form's views ask of the form that holds them. */
interface FormHelper {
    fun addAsterisk(content: String, colour: Int = 0, hasSpace: Boolean = true): SpannableString
    fun datePickerSelected(row: FormRow, callback: (String) -> Unit)
    fun postCodeLookUpSelected(row: FormRow)
    fun optionSelected(row: FormRow, callback: (Option) -> Unit)
    fun updateFormData(rowField: String?, label: String, value: String)
    fun passesValidation(row: FormRow, input: String, shouldMuteAlert: Boolean = false, listener: (String) -> Unit)
    fun buttonCallback(buttonType: String?) = Unit
}
