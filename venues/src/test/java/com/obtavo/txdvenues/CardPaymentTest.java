/*
 * Robolectric tests of the card payment screen and of the whole order path, run against a
 * StubServer started and stopped around each test. openCard prepares a basket for venue 101 with a
 * total of 12.5 and a matching client token, then builds IOrderCardDetailsActivity from an intent
 * that asks for the CVV challenge. pay fills the number, expiry and CVV fields, presses Pay and
 * drains the main looper so that the gateway's answer is on screen before any assertion. The tests
 * cover refusals before payment, a basket paid by card through to the order details and reorder,
 * and the card screen's type detection and input masks.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.Basket;
import com.ixvonor.views.IOrderCardDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.VenuesOrders;
import unnamed.AppDataManager;
import unnamed.CardNumberSpan;
import unnamed.CardType;
import unnamed.ExpiryMaskSpan;
import unnamed.OrdersFragment;

import java.util.List;

/** Card payment from the basket to the placed order and its details; the card screen's type detection, masks and checks. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private StubServer server;
    private Basket basket;
    private IOrderCardDetailsActivity card;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    /** The card screen over a checked basket of 12.50 (started by its intent, with the token the check hands out). */
    private void openCard() {
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        basket = AppDataManager.getInstance().getBasket();
        // The token is built for venue 101 and 12.50, the same amount set as basket.total just
        // below, so the screen's total and the token agree without running the server's check.
        basket.clientToken = VenuesOrders.clientToken(101, 12.5);
        basket.total = 12.5;
        // StartActivity only provides a context for the intent. The extra makes the screen ask for
        // a CVV.
        Intent intent = new Intent(Robolectric.setupActivity(StartActivity.class), IOrderCardDetailsActivity.class).putExtra("INTENTKEY_CARDCONFIG_CHALLENGECVV", true);
        card = Robolectric.buildActivity(IOrderCardDetailsActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop(server);
    }

    private EditText field(int id) {
        return card.findViewById(id);
    }

    /** Types the card and presses Pay; the gateway's answer arrives on the main thread. */
    private void pay(String number, String expiry, String cvv) {
        field(R.id.cardNumber).setText(number);
        field(R.id.cardExp).setText(expiry);
        field(R.id.cardCVV).setText(cvv);
        card.findViewById(R.id.btnPayment).performClick();
        // Idling runs the tasks posted to the main thread, which is where the dialog with the
        // gateway's result is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnknownCardOrAPastExpiryIsRefusedBeforePayment() {
        openCard();
        field(R.id.cardNumber).setText("9999");
        // The error appears while typing, as soon as "9999" matches no known card type and before
        // Pay is pressed.
        assertEquals("Invalid card number", field(R.id.cardNumber).getError().toString());
        pay("9999123412341234", "1230", "123");
        assertEquals("Credit card number is invalid", SignupPage.message());
        // The number is valid, but "0120" (month 01, year 20) is an expiry the screen refuses as
        // past.
        pay("4111111111111111", "0120", "123");
        assertEquals("Expiration date is invalid", SignupPage.message());
        // Neither refused attempt produced a payment nonce, and the total still reads £12.50.
        assertNull(basket.paymentNonce);
        assertEquals("£12.50", ((TextView) card.findViewById(R.id.basketTotal)).getText().toString());
    }

    /** From the basket: sign-in, the server's check, the payment dialog, the card; then the order in the user's orders, its details and reorder. */
    @Test
    public void aBasketPaidByCardPlacesAnOrderThatTheOrdersListShows() throws Exception {
        SlidingMenuActivity menu = MenuFlowTest.openMenu("Drinks");
        MenuFlowTest.firstRow(menu).performClick();
        // waitFor polls until the portion dialog for the tapped product appears.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog portions = ShadowDialog.getLatestDialog();
        ((ViewGroup) portions.findViewById(R.id.llPortions)).getChildAt(1).performClick();
        portions.findViewById(R.id.btnPortionAdd).performClick();
        // The table is set directly, skipping TableNumbersActivity.
        AppDataManager.getInstance().getBasket().setTableNumber("12");
        menu.openBasket();
        BasketActivity basketScreen = Screens.next(menu, BasketActivity.class);
        // The empty loop body is intended: the condition itself takes each started activity off
        // the queue until none is left.
        while (shadowOf(basketScreen).getNextStartedActivity() != null) {
            // the location permission request, when the device's location is on
        }
        basketScreen.findViewById(R.id.btnSubmitBasket).performClick();
        // The first submit, made with no signed-in user, starts the sign-up screen instead of the
        // check.
        assertEquals(SignupActivity.class.getName(), shadowOf(basketScreen).getNextStartedActivity().getComponent().getClassName());
        SignupPage.signUp(server, "Sam", "Lee", "sam@example.com");
        // After SignupPage.signUp the same button goes on to the server's check and opens
        // BasketResponseActivity.
        basketScreen.findViewById(R.id.btnSubmitBasket).performClick();
        BasketResponseActivity response = Screens.next(basketScreen, BasketResponseActivity.class);
        response.findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        // £4.60 is the server's price for one pint. MenuFlowTest's two pints total £9.20, which is
        // 2 × 4.60.
        assertTrue(SignupPage.message().contains("£4.60"));
        SignupPage.press(DialogInterface.BUTTON_POSITIVE);
        card = Screens.next(response, IOrderCardDetailsActivity.class);
        pay("4111 1111 1111 1111", "1230", "123");
        // Waits for the placed order's reference, A1001, from the stub server.
        Screens.waitFor(() -> SignupPage.message().startsWith("Your Order Reference is A1001."));
        // Placing the order empties the basket.
        assertTrue(AppDataManager.getInstance().getBasket().getItems().isEmpty());
        SignupPage.press(DialogInterface.BUTTON_POSITIVE);
        VenueActivity venue = Screens.next(card, VenueActivity.class);
        assertTrue(venue.currentFragment instanceof OrdersFragment);
        // An order row's text starts with the order number and the venue name on separate lines
        // and ends with the total.
        Screens.waitFor(() -> Screens.texts(venue).stream().anyMatch(t -> t.startsWith("Order #A1001\nThe Lantern\n") && t.endsWith("£4.60")));

        ListView orders = venue.findViewById(R.id.lv_orders);
        shadowOf(orders).performItemClick(0);
        UserOrderActivity order = Screens.next(venue, UserOrderActivity.class);
        List<String> texts = Screens.texts(order);
        // "12" is the table number set on the basket before submitting.
        assertTrue(texts.toString(), texts.containsAll(List.of("The Lantern", "1 x House Lager (Pint)", "12", "£4.60")));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Card ending 1111")));
        assertTrue(((ImageView) order.findViewById(R.id.img_orderQRCode)).getDrawable() != null);
        // The delete button is hidden on a placed order's items.
        assertFalse(order.findViewById(R.id.btnBasketItemDelete).isShown());
        order.findViewById(R.id.btnReorderItems).performClick();
        VenueActivity reordered = Screens.next(order, VenueActivity.class);
        Screens.next(reordered, BasketActivity.class);
        // Reordering puts the one ordered line back into a basket.
        assertEquals(1, AppDataManager.getInstance().getBasket().getItems().size());
    }

    @Test
    public void cardTypesAndMasks() {
        openCard();
        assertEquals(CardType.VISA, CardType.fromNumber("4111"));
        assertEquals(CardType.MASTERCARD, CardType.fromNumber("5500"));
        // 2221 is a Mastercard prefix while 2721, checked next, is unknown.
        assertEquals(CardType.MASTERCARD, CardType.fromNumber("2221"));
        assertEquals(CardType.UNKNOWN, CardType.fromNumber("2721"));
        assertEquals(CardType.AMEX, CardType.fromNumber("3782"));
        assertEquals(CardType.MAESTRO, CardType.fromNumber("6759"));
        // A 6011 prefix is reported as UNKNOWN rather than mapped to a type.
        assertEquals(CardType.UNKNOWN, CardType.fromNumber("6011"));

        // An Amex number groups 4-6-5 and takes 15 digits.
        Editable number = field(R.id.cardNumber).getText();
        number.append("378282246310005");
        // Each CardNumberSpan ends where a gap is drawn. getSpans promises no order, so the end
        // offsets are sorted; 4 and 10 are the 4 and 4+6 boundaries.
        int[] gaps = new int[2];
        CardNumberSpan[] spans = number.getSpans(0, number.length(), CardNumberSpan.class);
        for (int i = 0; i < spans.length; i++) gaps[i] = number.getSpanEnd(spans[i]);
        java.util.Arrays.sort(gaps);
        assertArrayEquals(new int[] { 4, 10 }, gaps);
        // A 16th digit is dropped because an Amex number stops at 15 digits.
        number.append("9");
        assertEquals("378282246310005", number.toString());

        // A month from 2 gets its leading zero; the mask follows the month.
        Editable expiry = field(R.id.cardExp).getText();
        expiry.append("3");
        // "3" cannot begin a two-digit month, so it becomes "03".
        assertEquals("03", expiry.toString());
        expiry.append("25");
        ExpiryMaskSpan[] mask = expiry.getSpans(0, expiry.length(), ExpiryMaskSpan.class);
        // Typing the year leaves exactly one ExpiryMaskSpan, placed on index 1, the month's second
        // digit.
        assertEquals(1, mask.length);
        assertEquals(1, expiry.getSpanStart(mask[0]));
        // The four digits "0325" split into month 03 and year 25.
        assertEquals("03 25", card.getExpiryMonth() + " " + card.getExpiryYear());
    }
}
