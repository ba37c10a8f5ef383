package utils

import android.app.Activity
import extensions.gone
import extensions.show
import helpers.showIfNotBlank
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.StaticLayout
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.viewbinding.ViewBinding
import app.AppContext
import extensions.safeShow
import extensions.viewBinding

object ViewUtils {

    /**
     * The number of lines [text] takes when wrapped to [width] pixels in the text appearance
     * [style].
     */
    fun countLines(text: CharSequence, width: Int, @StyleRes style: Int): Int {
        val paint = TextView(AppContext.context).apply { TextViewCompat.setTextAppearance(this, style) }.paint
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width).build().lineCount
    }

    fun <T : ViewBinding> viewBinding(activity: Activity, inflate: (LayoutInflater) -> T): Lazy<T> =
        activity.viewBinding(inflate)

    /** The font resource; null when it can't be loaded. */
    fun font(context: Context, @FontRes fontId: Int): Typeface? = ResourcesCompat.getFont(context, fontId)

    fun safeShow(dialog: Dialog) = dialog.safeShow()

    fun show(binding: ViewBinding) = binding.root.show()

    fun gone(binding: ViewBinding) = binding.root.gone()

    fun showIfNotBlank(view: android.widget.TextView, text: String?) = view.showIfNotBlank(text)

    fun runAction(context: Context, action: String?): Boolean = extensions.runAction(context, action)

    fun getFormattedPrice(price: Double) = helpers.BottomSheetHelper.getFormattedPrice(price)

    /** Shows a form field's state in its text colour [colour] (valid, default or error). */
    fun validateEditText(field: android.widget.EditText, @androidx.annotation.ColorRes colour: Int) =
        field.setTextColor(androidx.core.content.ContextCompat.getColor(field.context, colour))
}
