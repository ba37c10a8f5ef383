package com.obtavo.txdvenues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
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

import stubserver.StubServer;
import unnamed.AppDataManager;
import unnamed.CardNumberSpan;
import unnamed.CardType;
import unnamed.ExpiryMaskSpan;

/** The card screen (started by its intent, over a venue's checked basket): its type detection, masks and checks. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private StubServer server;
    private Basket basket;
    private IOrderCardDetailsActivity card;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        basket = AppDataManager.getInstance().getBasket();
        basket.clientToken = "client-token-101";
        basket.total = 12.5;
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
    private String pay(String number, String expiry, String cvv) {
        field(R.id.cardNumber).setText(number);
        field(R.id.cardExp).setText(expiry);
        field(R.id.cardCVV).setText(cvv);
        card.findViewById(R.id.btnPayment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) SignupPage.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anUnknownCardOrAPastExpiryIsRefusedBeforePayment() {
        field(R.id.cardNumber).setText("9999");
        assertEquals("Invalid card number", field(R.id.cardNumber).getError().toString());
        assertEquals("Credit card number is invalid", pay("9999123412341234", "1230", "123"));
        assertEquals("Expiration date is invalid", pay("4111111111111111", "0120", "123"));
        assertNull(basket.paymentNonce);
        assertEquals("£12.50", ((TextView) card.findViewById(R.id.basketTotal)).getText().toString());
    }

    @Test
    public void cardTypesAndMasks() {
        assertEquals(CardType.VISA, CardType.fromNumber("4111"));
        assertEquals(CardType.MASTERCARD, CardType.fromNumber("5500"));
        assertEquals(CardType.MASTERCARD, CardType.fromNumber("2221"));
        assertEquals(CardType.UNKNOWN, CardType.fromNumber("2721"));
        assertEquals(CardType.AMEX, CardType.fromNumber("3782"));
        assertEquals(CardType.MAESTRO, CardType.fromNumber("6759"));
        assertEquals(CardType.UNKNOWN, CardType.fromNumber("6011"));

        // An Amex number groups 4-6-5 and takes 15 digits.
        Editable number = field(R.id.cardNumber).getText();
        number.append("378282246310005");
        int[] gaps = new int[2];
        CardNumberSpan[] spans = number.getSpans(0, number.length(), CardNumberSpan.class);
        for (int i = 0; i < spans.length; i++) gaps[i] = number.getSpanEnd(spans[i]);
        java.util.Arrays.sort(gaps);
        assertArrayEquals(new int[] { 4, 10 }, gaps);
        number.append("9");
        assertEquals("378282246310005", number.toString());

        // A month from 2 gets its leading zero; the mask follows the month.
        Editable expiry = field(R.id.cardExp).getText();
        expiry.append("3");
        assertEquals("03", expiry.toString());
        expiry.append("25");
        ExpiryMaskSpan[] mask = expiry.getSpans(0, expiry.length(), ExpiryMaskSpan.class);
        assertEquals(1, mask.length);
        assertEquals(1, expiry.getSpanStart(mask[0]));
        assertEquals("03 25", card.getExpiryMonth() + " " + card.getExpiryYear());
    }
}
