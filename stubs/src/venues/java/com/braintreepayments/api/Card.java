/* Stand-in for the older Braintree SDK's card tokenising, as the venues app calls it (the gateway can't be reached
   here; this never charges): it checks the card as the gateway would (the number's check digit, the expiry not past,
   a CVV of 3 or 4 digits) and answers the fragment's listeners with a nonce made from the card typed, or with the
   gateway's error. The nonce is "tokencc_" and base64url JSON: the client token, the card's last four digits and
   expiry, whether 3-D Secure verified it, and an id of its own. */
package com.braintreepayments.api;

import android.util.Base64;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.CardNonce;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

public class Card {
    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        tokenize(fragment, cardBuilder, false);
    }

    static void tokenize(BraintreeFragment fragment, CardBuilder card, boolean threeDSecure) {
        String error = check(card);
        if (error != null) {
            fragment.postError(new Exception(error));
            return;
        }
        try {
            String number = card.getCardNumber();
            JSONObject nonce = new JSONObject()
                    .put("clientToken", fragment.getClientToken())
                    .put("lastFour", number.substring(number.length() - 4))
                    .put("expirationMonth", Integer.parseInt(card.getExpirationMonth()))
                    .put("expirationYear", year(card))
                    .put("threeDSecure", threeDSecure)
                    .put("id", UUID.randomUUID().toString());
            String body = Base64.encodeToString(nonce.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            fragment.postNonce(new CardNonce("tokencc_" + body, threeDSecure));
        } catch (JSONException e) {
            fragment.postError(e);
        }
    }

    /** The gateway's refusal of the card, or null. */
    static String check(CardBuilder card) {
        String number = card.getCardNumber();
        if (!number.matches("\\d{12,19}") || !luhn(number)) return "Credit card number is invalid";
        if (!card.getExpirationMonth().matches("\\d{1,2}") || !card.getExpirationYear().matches("\\d{2}|\\d{4}")) return "Expiration date is invalid";
        int month = Integer.parseInt(card.getExpirationMonth());
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year(card) * 12 + month < thisMonth) return "Expiration date is invalid";
        if (card.getCvv() != null && !card.getCvv().matches("\\d{3,4}")) return "CVV is invalid";
        return null;
    }

    private static int year(CardBuilder card) {
        int year = Integer.parseInt(card.getExpirationYear());
        return year < 100 ? 2000 + year : year;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
