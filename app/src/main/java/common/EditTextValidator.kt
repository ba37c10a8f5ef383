package common

import android.widget.EditText
import androidx.annotation.ColorRes
import extensions.color

/** A form field's text shown in the colour of its state (default, valid, error). */
object EditTextValidator {
    fun validateEditText(editText: EditText, @ColorRes colour: Int) = editText.setTextColor(editText.context.color(colour))
}
