package helpers

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import extensions.color
import extensions.drawable

/**
 * Writes a product's name into a label with its icons as images: the leading icons before the
 * name, then one chilli per level of heat and the other icons after it. Icons the app has no
 * drawable for are left out.
 */
object ProductIcons {

    fun setProductIcons(
        label: TextView,
        textToDisplay: String,
        chilliHeat: Int,
        iconsToShow: List<String>,
        leadingIcons: List<String>,
        textColorRes: Int? = null
    ) {
        val context = label.context
        val size = label.textSize.toInt()
        fun icon(name: String): Drawable? = context.drawable(name)?.mutate()?.apply { setBounds(0, 0, size, size) }

        val text = SpannableStringBuilder()
        fun append(name: String) {
            val drawable = icon(name) ?: return
            val start = text.length
            text.append(" ")
            text.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(" ")
        }
        leadingIcons.forEach(::append)
        text.append(textToDisplay)
        if (chilliHeat > 0 || iconsToShow.isNotEmpty()) text.append(" ")
        repeat(chilliHeat) { append("icn_chilli") }
        iconsToShow.forEach(::append)

        label.text = text
        textColorRes?.let { label.setTextColor(context.color(it)) }
    }
}

/** The same for add-on rows, in orange when asked; the caller colours out-of-stock rows. */
object ProductIconHelper {

    fun setProductIcons(
        label: TextView,
        textToDisplay: String,
        isOrange: Boolean,
        iconsToShow: List<String>,
        leadingIcons: List<String>,
        isInStock: Boolean
    ) {
        ProductIcons.setProductIcons(label, textToDisplay, 0, iconsToShow, leadingIcons)
        if (isOrange) label.setTextColor(ContextCompat.getColor(label.context, com.nordevio.orderandpay.R.color.nwsStandardOrange))
    }
}
