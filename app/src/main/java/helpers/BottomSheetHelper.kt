package helpers

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.widget.TextView
import com.nordevio.orderandpay.databinding.MenuPromotionalRowBinding
import com.nordevio.orderandpay.order.menu.model.Allergens
import extensions.PromotionalRowHelper
import extensions.show
import settings.NNSettingsString

object BottomSheetHelper {

    /** Turns a dropdown's arrow to point up while it is [expanded], down otherwise. */
    fun rotateArrow(arrow: View, expanded: Boolean) {
        arrow.rotation = if (expanded) 180f else 0f
    }

    /** The menu's promotional row (the allergens banner) shows [allergens]. */
    fun setupPromotionalRow(row: MenuPromotionalRowBinding, allergens: Allergens) {
        PromotionalRowHelper.setupPromotionalRow(row.menuPromotionalRowText, allergens)
        row.show()
    }

    /** The bottom sheet that holds [view] opens to the view's full height. */
    fun setBottomSheetPeekHeight(view: View) = view.post {
        val sheet = view.parent as? View ?: return@post
        val behavior = ((sheet.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<*>) ?: return@post
        behavior.peekHeight = view.height
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /** [text] without each of the [excluded] phrases, trimmed. */
    fun removeExcludedCharacters(text: String, excluded: List<String>): String =
        excluded.fold(text) { acc, phrase -> acc.replace(phrase, "") }.trim()

    fun validateEditText(field: android.widget.EditText, @androidx.annotation.ColorRes colour: Int) = utils.ViewUtils.validateEditText(field, colour)

    /** [price] in [currency] (a currency code; without one, the selected pub's), e.g. "£4.50". */
    fun getFormattedPrice(price: Double, currency: String? = null): String =
        java.text.NumberFormat.getCurrencyInstance(java.util.Locale.UK).apply {
            (currency?.ifEmpty { null } ?: session.AppSession.selectedPub?.currency)?.takeIf { it.isNotEmpty() }?.let { this.currency = java.util.Currency.getInstance(it) }
        }.format(price)

    object Formatter {

        /** The body of the age check: the setting `AlcoholRestrictionBodyText` with {AGE} filled in. */
        fun getFormattedAgeRestrictionBodyText(minimumAge: Int): FormattedText =
            FormattedText(NNSettingsString("AlcoholRestrictionBodyText", mapOf("{AGE}" to minimumAge.toString())))
    }

    class FormattedText(val text: CharSequence) {
        fun into(textView: TextView) {
            textView.text = text
        }
    }
}
