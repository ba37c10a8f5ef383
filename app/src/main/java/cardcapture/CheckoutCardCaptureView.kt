package cardcapture

import mvp.ActivityView

/** The card entry screen, as its presenter sees it. */
interface CheckoutCardCaptureView : ActivityView

/** The card entry's fields shown valid, or those refused shown in error. */
interface CardValidationView {
    fun showCardNumberValid()
    fun showExpiryDateValid()
    fun showCVVValid()
    fun cardIsInvalid(cardNumberInvalid: Boolean, expiryDateInvalid: Boolean, cvvInvalid: Boolean)
}

/** A host told of the card entry's validation; the card entry clears its callback as its views go. */
interface CheckoutCardValidationHost {
    fun setCheckoutCardValidationCallback(callback: (() -> Unit)?)
}

/** The card entry's title setting at checkout. */
val CardEntryTitleProvider: () -> String = { "CheckoutCardEntryViewTitle" }

/** The card entry's submit label setting at checkout ("{TOTAL}" is the basket's total). */
val CardSubmitLabelProvider: () -> String = { "CheckoutCardSubmitButtonText" }

/** The card entry's fields the gateway refused, told to the card entry. */
typealias CheckoutCardValidationCallback = CardValidationView

/** A host that keeps the card typed in the card entry (More's saved cards) rather than paying with it. */
interface CheckoutCardTokeniser {
    var checkoutCardValidationCallback: CheckoutCardValidationCallback?
    fun tokeniseCard(card: com.braintreepayments.api.Card, checkoutCardValidationCallback: CheckoutCardValidationCallback)
}
