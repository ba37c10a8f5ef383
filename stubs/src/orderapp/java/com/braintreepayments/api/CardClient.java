/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tokenises a card: refuses what the gateway would (the number's check digit, an expiry gone by, a CVV not of 3 or 4
 * digits) with an {@link ErrorWithResponse}, else answers a {@link CardNonce} of the card's type and last four digits.
 */
public class CardClient {
    private final BraintreeClient client;

    public CardClient(BraintreeClient client) {
        this.client = client;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        String number = card.getNumber() == null ? "" : card.getNumber().replaceAll("\\s", "");
        List<BraintreeError> errors = new ArrayList<>();
        if (!luhn(number)) errors.add(new BraintreeError("Credit card number is invalid"));
        if (!inFuture(card.getExpirationMonth(), card.getExpirationYear())) errors.add(new BraintreeError("Expiration date is invalid"));
        if (card.getCvv() == null || !card.getCvv().matches("\\d{3,4}")) errors.add(new BraintreeError("CVV is invalid"));
        BraintreeClient.post(() -> {
            if (!errors.isEmpty()) {
                callback.onResult(null, new ErrorWithResponse("Credit card is invalid", errors));
                return;
            }
            try {
                callback.onResult(new CardNonce(client.authorization, cardType(number), number.substring(number.length() - 4), false,
                    String.format("%02d/%02d", Integer.parseInt(card.getExpirationMonth()), Integer.parseInt(card.getExpirationYear()) % 100)), null);
            } catch (org.json.JSONException e) {
                callback.onResult(null, e);
            }
        });
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean inFuture(String month, String year) {
        try {
            int m = Integer.parseInt(month), y = Integer.parseInt(year);
            if (y < 100) y += 2000;
            Calendar now = Calendar.getInstance();
            return m >= 1 && m <= 12 && (y > now.get(Calendar.YEAR) || y == now.get(Calendar.YEAR) && m >= now.get(Calendar.MONTH) + 1);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** The card scheme from the number's first digits, as Braintree names it. */
    static String cardType(String n) {
        if (n.startsWith("4")) return "Visa";
        if (n.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
        if (n.matches("3[47].*")) return "American Express";
        if (n.matches("6011.*|65.*")) return "Discover";
        if (n.matches("5[06-9].*|6.*")) return "Maestro";
        return "Unknown";
    }
}
