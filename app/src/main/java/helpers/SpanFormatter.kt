package helpers

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Replaces a placeholder in a text with a replacement that carries a span (e.g. an icon). */
class SpanFormatter private constructor(private val text: String) {
    private var placeholder = ""
    private var replacement = ""

    companion object {
        fun from(text: String) = SpanFormatter(text)
    }

    fun with(placeholder: String, replacement: String) = apply {
        this.placeholder = placeholder
        this.replacement = replacement
    }

    private var span: Any? = null

    fun span(span: Any) = apply { this.span = span }

    fun into(view: TextView) {
        val start = text.indexOf(placeholder)
        if (placeholder.isEmpty() || start < 0) return run { view.text = text }
        view.text = SpannableString(text.replaceFirst(placeholder, replacement)).apply {
            setSpan(span, start, start + replacement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

/** A drawable drawn in a text, at the text's size. */
class IconSpan(context: Context, drawableRes: Int) :
    ImageSpan(ContextCompat.getDrawable(context, drawableRes)!!.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) })
