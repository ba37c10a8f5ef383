package ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a text from [from]: each [with] replaces a placeholder with its text, and [span] marks the
 * text of the last replacement with a span (an icon, a colour); [into] shows the result.
 */
class SpanBuilder private constructor(text: CharSequence) {

    private val text = SpannableStringBuilder(text)
    private var replaced: List<IntRange> = emptyList()

    /** Replaces every [placeholder] with [replacement], keeping where each one now stands. */
    fun with(placeholder: String, replacement: CharSequence) = apply {
        val ranges = mutableListOf<IntRange>()
        var start = text.indexOf(placeholder)
        while (placeholder.isNotEmpty() && start >= 0) {
            text.replace(start, start + placeholder.length, replacement)
            ranges.add(start until start + replacement.length)
            start = text.indexOf(placeholder, start + replacement.length)
        }
        replaced = ranges
    }

    /** Sets [what] over each replacement of the last [with]. */
    fun span(what: Any) = apply {
        replaced.forEach { text.setSpan(what, it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /** Colours each replacement of the last [with]. */
    fun color(colour: Int) = apply {
        replaced.forEach { text.setSpan(ForegroundColorSpan(colour), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    fun into(textView: TextView) {
        textView.text = text
    }

    companion object {
        fun from(text: CharSequence) = SpanBuilder(text)
    }
}
