package ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import extensions.font
import spans.TypefaceSpan

/**
 * Builds a text from [from]: each [with] replaces a placeholder with its text, and [span] marks the
 * text of the last replacement with a span (an icon, a colour); [into] shows the result.
 */
class SpanBuilder private constructor(text: CharSequence) {

    private val text = SpannableStringBuilder(text)
    private var replaced: List<IntRange> = emptyList()
    private val fonts = mutableListOf<Pair<IntRange, Int>>()

    /** Replaces every [placeholder] with [replacement], keeping where each one now stands. */
    fun with(placeholder: String, replacement: CharSequence) = apply {
        val ranges = mutableListOf<IntRange>()
        var start = text.indexOf(placeholder)
        while (placeholder.isNotEmpty() && start >= 0) {
            text.replace(start, start + placeholder.length, replacement)
            shiftFonts(start + placeholder.length, replacement.length - placeholder.length)
            ranges.add(start until start + replacement.length)
            start = text.indexOf(placeholder, start + replacement.length)
        }
        replaced = ranges
    }

    /** Sets [what] over each replacement of the last [with]. */
    fun span(what: Any) = apply { replaced.forEach { span(it, what) } }

    private fun span(range: IntRange, what: Any) = text.setSpan(what, range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    /** Colours each replacement of the last [with]. */
    fun color(colour: Int) = apply {
        replaced.forEach { text.setSpan(ForegroundColorSpan(colour), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /** Sets the font [id] over each replacement of the last [with], once [into] gives a context. */
    fun font(id: Int) = apply { replaced.forEach { fonts.add(it to id) } }

    private fun shiftFonts(end: Int, delta: Int) {
        for (i in fonts.indices) {
            val (range, id) = fonts[i]
            val first = if (range.first >= end) range.first + delta else range.first
            val last = if (range.last + 1 >= end) range.last + delta else range.last
            fonts[i] = (first..last) to id
        }
    }

    fun into(textView: TextView) {
        fonts.forEach { (range, id) -> span(range, TypefaceSpan(textView.context.font(id))) }
        textView.text = text
    }

    companion object {
        fun from(text: CharSequence) = SpanBuilder(text)
    }
}
