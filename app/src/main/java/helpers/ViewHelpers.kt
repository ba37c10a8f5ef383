package helpers

import android.view.View
import extensions.gone
import extensions.show

/** Shown when [text] has something to show, else gone. */
fun View.showIfNotBlank(text: String?) = if (text.isNullOrBlank()) gone() else show()
