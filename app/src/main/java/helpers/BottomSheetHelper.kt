package helpers

import android.widget.TextView
import settings.NNSettingsString

object BottomSheetHelper {

    /** [text] without each of the [excluded] phrases, trimmed. */
    fun removeExcludedCharacters(text: String, excluded: List<String>): String =
        excluded.fold(text) { acc, phrase -> acc.replace(phrase, "") }.trim()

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
