/*
 * Runs checkout from the launcher against the stub server, for a guest and for a signed-in
 * account. paymentSheet builds a one-burger bag at table 4 and opens the payment sheet. cardEntry
 * continues from there as a guest, through the email screen to the card form. signIn,
 * moreSavedCards and saveCardInMore set up an account with a saved card through the More screen.
 * Paying tests hand the payment activity to assertOrderConfirmed, while refusal tests check that
 * no payment activity was started.
 */
package com.nordevio.orderandpay.checkout

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import account.AccountManager
import cardcapture.CheckoutCardCapturePresenter
import com.nordevio.orderandpay.account.cards.SavedCardsFragment
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.basket.BasketActivity
import com.nordevio.orderandpay.more.MoreActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.tables.model.Table
import com.nordevio.orderandpay.signin.PreSignInFragment
import com.nordevio.orderandpay.signin.SignInFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import stubserver.StubServer
import utils.getMenuProduct
import java.util.Calendar

/** From the launcher: a guest's bag at a table, the payment sheet, the email, the card, and the order placed. */
@RunWith(RobolectricTestRunner::class)
class CheckoutFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /** A guest's bag at The Red Lion, table 4, with a burger: checkout; the payment sheet. */
    private fun paymentSheet(): Pair<BasketActivity, PaymentMethodSelectionBottomSheet> {
        // Skips the table-selection and onboarding screens on the way to the menu.
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Red Lion")
        Screens.waitFor { getMenuProduct(101) != null }
        // Clears any basket saved for the pub earlier, so the bag holds the single burger.
        ProductRules.currentBasket.clear()
        menu.presenter.addToBasket(getMenuProduct(101)!!, {})
        // Table 4 in the selected sales area, or area 1 when none is selected.
        AppSession.selectedTable = Table("Table 4", 4, AppSession.selectedSalesArea?.salesAreaId ?: 1)
        shadowOf(menu).clickMenuItem(R.id.action_bag)
        val bag = Screens.next(menu, BasketActivity::class.java, skipOthers = true)
        // Checkout is tapped only once the bag has been priced at £9.50.
        Screens.waitFor { "£9.50" in Screens.texts(bag) }
        Screens.click(bag, "Checkout")

        var sheet: PaymentMethodSelectionBottomSheet? = null
        // The sheet is found by its tag once its view exists, since its binding is read next.
        Screens.waitFor { (bag.supportFragmentManager.findFragmentByTag("PaymentMethodSelectionBottomSheet") as? PaymentMethodSelectionBottomSheet)?.also { sheet = it }?.view != null }
        assertEquals("£9.50", sheet!!.binding.amountTV.text.toString())
        return bag to sheet!!
    }

    /** The payment sheet's card chosen, on as a guest, the guest's email given: the card entry. */
    private fun cardEntry(): Pair<BasketActivity, CheckoutCardCaptureFragment> {
        val (bag, sheet) = paymentSheet()
        // Card first, then continuing as a guest leads to the email screen.
        sheet.binding.fragmentCheckoutPaymentCardButton.performClick()
        Screens.click(bag, "Continue as guest")

        // Both email fields get the same address before confirming.
        val email = fragment<CheckoutEmailCaptureFragment>(bag)
        email.binding.emailEntryET.setText("guest@example.com")
        email.binding.confirmEmailEntryET.setText("guest@example.com")
        email.binding.emailEntryBTN.performClick()
        return bag to fragment(bag)
    }

    private inline fun <reified T> fragment(bag: androidx.fragment.app.FragmentActivity): T {
        // Waits until a fragment of type T has its view; single then fails if none or more than
        // one of that type is present.
        Screens.waitFor { bag.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return bag.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** Signed in as Ann (orderapp-accounts.json). */
    private fun signIn() {
        var signedIn = false
        // Only the success callback sets the flag, so a failed sign-in ends in waitFor's timeout.
        AccountManager.login("ann@example.com", "Secret123", true, false, { signedIn = true }, {})
        Screens.waitFor { signedIn }
    }

    /** More's saved cards, from More's row. */
    private fun moreSavedCards(): MoreActivity {
        // More is opened directly with its GOTO_MORE action.
        val more = Robolectric.buildActivity(MoreActivity::class.java,
            MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_MORE")).setup().get()
        Screens.click(more, "Saved cards")
        return more
    }

    /** Signed in as Ann, More's saved cards: a Visa card added there, listed. */
    private fun saveCardInMore(): MoreActivity {
        signIn()
        val more = moreSavedCards()
        Screens.click(more, "Add a card")
        fragment<CheckoutCardCaptureFragment>(more).apply {
            // Expiry typed as digits: with a current year ending in 25, nextYear is 26 and the
            // text is 1226.
            type("4111111111111111", "12$nextYear", "123")
            binding.submitButton.root.performClick()
        }
        // Waits for the new card's row in More's list.
        Screens.waitFor { "Visa ending 1111" in Screens.texts(more) }
        return more
    }

    @Test
    fun aCardAddedInMoresSavedCardsIsListedAndRemoved() {
        val more = saveCardInMore()
        // Removes the card from its row, which must then disappear.
        Screens.click(more, "Remove")
        Screens.waitFor { "Visa ending 1111" !in Screens.texts(more) }
        // Opened again, the server's list is empty.
        more.performAction("NN4MWS::GOTO_SAVED_CARDS")
        Screens.waitFor { "You have no saved cards." in Screens.texts(more) }
    }

    @Test
    fun signedInTheCardGoesStraightToTheSavedCardsAndOneOfThemPays() {
        saveCardInMore()
        val (bag, sheet) = paymentSheet()
        sheet.binding.fragmentCheckoutPaymentCardButton.performClick()
        // Signed in with a saved card, the card button opens the saved cards list directly.
        fragment<SavedCardsFragment>(bag)
        // Neither the guest email screen nor the pre-sign-in screen was added.
        assertTrue(bag.supportFragmentManager.fragments.none { it is CheckoutEmailCaptureFragment || it is PreSignInFragment })
        Screens.click(bag, "Visa ending 1111")
        assertOrderConfirmed(Screens.next(bag, BraintreePaymentActivity::class.java, skipOthers = true))
    }

    @Test
    fun signedInACardPaidWithTheSaveBoxTickedIsThenInMoresSavedCards() {
        signIn()
        val (bag, sheet) = paymentSheet()
        sheet.binding.fragmentCheckoutPaymentCardButton.performClick()
        // Ann has no saved cards: the card entry.
        fragment<CheckoutCardCaptureFragment>(bag).apply {
            type("4111111111111111", "12$nextYear", "123")
            // The save-card box is ticked so the paid card is kept for the account.
            binding.fragmentPayWithCardSaveCardCheckbox.performClick()
            binding.submitButton.root.performClick()
        }
        assertOrderConfirmed(Screens.next(bag, BraintreePaymentActivity::class.java, skipOthers = true))
        // A new More screen lists the card saved during payment.
        val more = moreSavedCards()
        Screens.waitFor { "Visa ending 1111" in Screens.texts(more) }
    }

    @Test
    fun aGuestWhoSignsInAtCheckoutGoesOnToTheSavedCards() {
        val (bag, sheet) = paymentSheet()
        sheet.binding.fragmentCheckoutPaymentCardButton.performClick()
        // Signs in from checkout's sign-in choice with the stub account's email and password.
        Screens.click(bag, "Sign in")
        val signIn = fragment<SignInFragment>(bag)
        signIn.binding.signInEmailEdit.setText("ann@example.com")
        signIn.binding.signInPasswordTextInput.setText("Secret123")
        signIn.binding.signInCta.performClick()
        // Ann has no saved cards: on to the card entry, the sign-in gone from the way back.
        fragment<CheckoutCardCaptureFragment>(bag)
        // The account manager now holds the signed-in user.
        assertEquals("Ann", AccountManager.user()?.firstName)
        assertEquals(1, bag.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun aSavedCardNoLongerKeptIsRefusedBeforeAnyPayment() {
        saveCardInMore()
        val (bag, sheet) = paymentSheet()
        sheet.binding.fragmentCheckoutPaymentCardButton.performClick()
        val cards = fragment<SavedCardsFragment>(bag)
        Screens.waitFor { "Visa ending 1111" in Screens.texts(bag) }
        // Removed elsewhere (another device) after the list was shown.
        var removed = false
        // Fetches the saved cards from the server, then removes the first one by its token,
        // leaving the list on screen out of date.
        AccountManager.post("SavedCardsURL", emptyMap(), { answer ->
            AccountManager.post("RemoveCardURL", mapOf("token" to answer["cards"][0]["token"].asText()), { removed = true }, {})
        }, {})
        Screens.waitFor { removed }
        // Tapping the stale row must bring up the refusal message.
        Screens.click(bag, "Visa ending 1111")
        Screens.waitFor { messageShown() == "This card is no longer saved." }
        // Drains every started intent to check that none was the payment activity.
        val started = generateSequence { shadowOf(bag).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), BraintreePaymentActivity::class.java.name in started)
        // The saved cards list stays in place.
        assertTrue(cards.isAdded)
    }

    private fun CheckoutCardCaptureFragment.type(number: String, expiry: String, cvv: String) {
        binding.cardNumberInput.setText(number)
        binding.expiryDateInput.setText(expiry)
        binding.cvvInput.setText(cvv)
    }

    /**
     * Two-digit next year: a current year ending in 25 gives 26.
     */
    private val nextYear = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100

    @Test
    fun aGuestPaysByCardAndLandsOnTheOrderConfirmationWithTheBasketEmptied() {
        val (bag, card) = cardEntry()
        // The guest's email was stored under the email preference.
        assertEquals("guest@example.com", PreferenceStore.getString("email"))
        card.type("4111111111111111", "12$nextYear", "123")
        // The number field groups digits in fours and the expiry field inserts a slash.
        assertEquals("4111 1111 1111 1111", card.binding.cardNumberInput.text.toString())
        assertEquals("12/$nextYear", card.binding.expiryDateInput.text.toString())
        card.binding.submitButton.root.performClick()

        assertOrderConfirmed(Screens.next(bag, BraintreePaymentActivity::class.java, skipOthers = true))
    }

    /** The confirmation the payment screen runs once the order is placed: the server's reference, the basket emptied. */
    private fun assertOrderConfirmed(payment: BraintreePaymentActivity) {
        // The payment activity opens the menu, carrying the order's reference and account number
        // as extras.
        val confirmation = Screens.next(payment, MenuActivity::class.java, skipOthers = true)
        val ref = confirmation.intent.getStringExtra("UNIQUE_REF")!!
        assertTrue(payment.isFinishing)
        // The confirmation dialog shows over the menu, and its message must hold both extras.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val message = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).findViewById<TextView>(R.id.dialog_message).text.toString()
        assertTrue(message, message.contains(ref) && message.contains("Account ${confirmation.intent.getStringExtra("ACCOUNT_NUMBER")}"))
        // The basket is emptied once the order is placed.
        assertTrue(ProductRules.currentBasket.isEmpty())
    }

    @Test
    fun googlePayOnThePaymentSheetPlacesTheOrderWithoutTheCardEntry() {
        val (bag, sheet) = paymentSheet()
        // The Google Pay button is waited for until it is shown.
        Screens.waitFor { sheet.binding.googlePayBtn.isShown }
        sheet.binding.googlePayBtn.performClick()
        assertOrderConfirmed(Screens.next(bag, BraintreePaymentActivity::class.java, skipOthers = true))
    }

    @Test
    fun aMalformedCardNumberIsRefusedBeforeAnyPayment() {
        val (bag, card) = cardEntry()
        // The last digit is changed from 1 to 2, so the check digit fails.
        card.type("4111111111111112", "12$nextYear", "123")
        // The field shows its error as soon as the number is typed, before submitting.
        assertEquals("Please enter a valid card number.", card.binding.cardNumberLayout.error.toString())
        card.binding.submitButton.root.performClick()
        // One waitFor round runs the main looper for 50 ms, so any activity the submit would start
        // gets started first.
        Screens.waitFor { true }
        val started = generateSequence { shadowOf(bag).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), BraintreePaymentActivity::class.java.name in started)
    }

    @Test
    fun aRefusedPaymentShowsTheServersErrorAndComesBack() {
        // After the card entry is reached, the basket id is swapped for one the stub server does
        // not hold.
        val (bag, card) = cardEntry()
        // A basket the server does not hold: its order is refused.
        ProductRules.basketResponse = ProductRules.basketResponse!!.copy(basketId = "expired")
        card.type("4111111111111111", "12$nextYear", "123")
        card.binding.submitButton.root.performClick()
        val payment = Screens.next(bag, BraintreePaymentActivity::class.java, skipOthers = true)
        fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.dialog_message) != null }
        Screens.waitFor { dialog() != null }
        assertEquals("This basket has expired. Please check your basket again.",
            dialog()!!.findViewById<TextView>(R.id.dialog_message).text.toString())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the alert finishes the payment screen, and the basket is kept.
        Screens.waitFor { payment.isFinishing }
        assertFalse(ProductRules.currentBasket.isEmpty())
    }

    /**
     * Message text of the latest dialog while it shows, or null.
     */
    private fun messageShown() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.dialog_message)?.text?.toString()

    @Test
    fun theCardChecksTakeTheCheckDigitAndAnExpiryNotPast() {
        // The presenter is built directly to check its rules without a screen.
        val rules = CheckoutCardCapturePresenter()
        assertTrue(rules.canCardNumberVerify("4111 1111 1111 1111"))
        assertTrue(rules.canCardNumberVerify("378282246310005")) // 15 digits
        // The same digits as the accepted number except the last, so the Luhn check digit fails.
        assertFalse(rules.canCardNumberVerify("4111 1111 1111 1112"))
        assertFalse(rules.canCardNumberVerify("4111 1111 111")) // too short
        val now = Calendar.getInstance()
        // MM/YY for the current month, e.g. month 3 of a year ending in 25 gives 03/25; a card
        // expiring this month still passes.
        val thisMonth = "%02d/%02d".format(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100)
        assertTrue(rules.canExpiryDateVerify(thisMonth))
        // December of last year is past.
        assertFalse(rules.canExpiryDateVerify("%02d/%02d".format(12, now.get(Calendar.YEAR) % 100 - 1)))
        // Month 13 is refused even in a future year.
        assertFalse(rules.canExpiryDateVerify("13/$nextYear"))
        // CVVs of three or four digits pass, two do not.
        assertTrue(rules.canCVVVerify("123") && rules.canCVVVerify("1234") && !rules.canCVVVerify("12"))
    }
}
