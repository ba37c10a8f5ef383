package common

import android.widget.EditText
import androidx.annotation.ColorRes

/** A form field's text shown in the colour of its state (default, valid, error). */
object EditTextValidator {
    fun validateEditText(editText: EditText, @ColorRes colour: Int) = utils.ViewUtils.validateEditText(editText, colour)
}
