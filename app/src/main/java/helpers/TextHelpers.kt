package helpers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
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

/** Runs [onChanged] with the text after each change; the watcher is returned so it can be removed. */
fun android.widget.TextView.afterTextChanged(onChanged: (String) -> Unit): android.text.TextWatcher =
    object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable?) = onChanged(s?.toString().orEmpty())
    }.also { addTextChangedListener(it) }
