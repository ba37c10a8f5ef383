package cardcapture

import com.braintreepayments.api.Card
import com.nordevio.orderandpay.checkout.BraintreePaymentActivity.Payment
import mvp.BasePresenter
import java.util.Calendar

/** The card entry's checks (number, expiry "MM/YY", CVV) and the card payment they make. */
class CheckoutCardCapturePresenter : BasePresenter<CheckoutCardCaptureView>() {

    /** 13 to 19 digits (spaces aside) whose check digit (Luhn) is right. */
    fun canCardNumberVerify(number: String): Boolean {
        val digits = number.filterNot { it == ' ' }
        if (digits.length !in 13..19 || !digits.all { it.isDigit() }) return false
        return digits.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0
    }

    /** "MM/YY": a month 1 to 12, not before this month. */
    fun canExpiryDateVerify(expiry: String): Boolean {
        val match = Regex("""(\d{2})/(\d{2})""").matchEntire(expiry) ?: return false
        val month = match.groupValues[1].toInt()
        val year = 2000 + match.groupValues[2].toInt()
        val now = Calendar.getInstance()
        return month in 1..12 && (year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1)
    }

    /** 3 or 4 digits. */
    fun canCVVVerify(cvv: String) = cvv.length in 3..4 && cvv.all { it.isDigit() }

    /** The card typed, to be paid with (and kept, when [vaultCard]). */
    fun cardPayment(number: String, expiry: String, cvv: String, vaultCard: Boolean) = Payment.CardPayment(Card().apply {
        setNumber(number.filterNot { it == ' ' })
        setExpirationMonth(expiry.substringBefore('/'))
        setExpirationYear(expiry.substringAfter('/'))
        setCvv(cvv)
    }, vaultCard)
}
