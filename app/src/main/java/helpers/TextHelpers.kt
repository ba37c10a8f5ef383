package helpers

import android.widget.TextView
import extensions.gone
import extensions.show
import settings.NNSettingsString

/** Shows [text] in this view, or hides the view when the text is null or blank. */
fun TextView.showIfNotBlank(text: String?) {
    if (text.isNullOrBlank()) {
        gone()
    } else {
        this.text = text
        show()
    }
}

/** The first character of the setting of this key; a space when the setting is empty. */
fun String.NNSettingsChar(): Char = NNSettingsString().firstOrNull() ?: ' '
