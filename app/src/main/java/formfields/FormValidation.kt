package formfields

import com.cyrolor.framework.nnforms.form.model.CustomFormValues
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.cyrolor.framework.nnforms.form.model.Section
import settings.LocalizedStrings

/**
 * A form's field rules: a required row needs a value; a value must match the row's `validation.regex` and equal the
 * value of its `validation.matchField`. The answer is the error message, empty when the value passes.
 */
class FormValidation(private val formData: Map<String, CustomFormValues>, private val form: List<Section>) {

    fun passesValidation(row: FormRow, content: String, shouldMuteAlert: Boolean): String {
        val rule = row.validation
        val message = { LocalizedStrings.string(rule?.errorSettingsKey ?: "", "${row.placeHolder} is not valid") }
        return when {
            content.isEmpty() -> if (row.isRequired) LocalizedStrings.string("FormFieldRequiredMessage", "This field is required") else ""
            !rule?.regex.isNullOrEmpty() && !Regex(rule!!.regex!!).matches(content) -> message()
            !rule?.matchField.isNullOrEmpty() && formData[rule!!.matchField]?.value != content -> message()
            else -> ""
        }
    }
}
