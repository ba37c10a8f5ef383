package formfields

import android.view.View
import com.cyrolor.framework.nnforms.form.model.FormRow

/** A view of a form: a row's field (tagged with its form field) or a section's text. */
interface FormFieldView {
    fun bindRow(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View = this as View
    fun bindSection(sectionText: String): View = this as View
    fun setLayoutError(error: String?) = Unit
    fun setValueFromForm(value: String) = Unit
}
