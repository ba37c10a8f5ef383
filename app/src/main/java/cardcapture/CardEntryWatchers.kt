package cardcapture

import android.widget.EditText
import com.nordevio.orderandpay.checkout.CheckoutCardCaptureFragment

/** Runs [onChanged] for the text typed, not again for the text it sets itself. */
class TextChangeListener(private val onChanged: (String) -> Unit) : (String) -> Unit {
    private var changing = false

    override fun invoke(text: String) {
        if (changing) return
        changing = true
        try {
            onChanged(text)
        } finally {
            changing = false
        }
    }
}

/** Sets [field]'s text to [text], the cursor at its end, when it differs. */
private fun reformat(field: EditText, text: String, formatted: String) {
    if (formatted != text) {
        field.setText(formatted)
        field.setSelection(formatted.length)
    }
}

/**
 * The card number in groups of four digits; valid once its check passes, in error once it is as long as a
 * card number gets (16 digits) and still fails, else plain.
 */
class CardNumberFormatter(private val field: EditText, private val fragment: CheckoutCardCaptureFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        val digits = text.filter { it.isDigit() }
        reformat(field, text, digits.chunked(4).joinToString(" "))
        when {
            fragment.presenter.canCardNumberVerify(digits) -> fragment.showCardNumberValid()
            digits.length >= 16 -> fragment.cardIsInvalid(true, false, false)
            else -> fragment.resetFieldState(field, fragment.binding.cardNumberLayout)
        }
        fragment.validateForm()
    }
}

/** The expiry as "MM/YY", the slash put in once the year is begun; valid or in error once complete, else plain. */
class ExpiryDateFormatter(private val field: EditText, private val fragment: CheckoutCardCaptureFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        val digits = text.filter { it.isDigit() }.take(4)
        val formatted = if (digits.length > 2) digits.take(2) + "/" + digits.drop(2) else digits
        reformat(field, text, formatted)
        when {
            digits.length < 4 -> fragment.resetFieldState(field, fragment.binding.expiryDateLayout)
            fragment.presenter.canExpiryDateVerify(formatted) -> fragment.showExpiryDateValid()
            else -> fragment.cardIsInvalid(false, true, false)
        }
        fragment.validateForm()
    }
}

/** The CVV valid once it has 3 or 4 digits, else plain. */
class CvvTextWatcher(private val fragment: CheckoutCardCaptureFragment, private val field: EditText) : (String) -> Unit {
    override fun invoke(text: String) {
        if (fragment.presenter.canCVVVerify(text)) fragment.showCVVValid()
        else fragment.resetFieldState(field, fragment.binding.cvvLayout)
        fragment.validateForm()
    }
}

/** The fields that fail their checks shown in error, as the card entry is submitted or left. */
fun CheckoutCardCaptureFragment.showInvalidFields() = cardIsInvalid(
    !presenter.canCardNumberVerify(binding.cardNumberInput.text.toString()),
    !presenter.canExpiryDateVerify(binding.expiryDateInput.text.toString()),
    !presenter.canCVVVerify(binding.cvvInput.text.toString())
)
