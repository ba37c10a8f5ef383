package utils

import android.text.StaticLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import app.AppContext

object ViewUtils {

    /**
     * The number of lines [text] takes when wrapped to [width] pixels in the text appearance
     * [style].
     */
    fun countLines(text: CharSequence, width: Int, @StyleRes style: Int): Int {
        val paint = TextView(AppContext.context).apply { TextViewCompat.setTextAppearance(this, style) }.paint
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width).build().lineCount
    }
}
