/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A nonce: a prefix of its kind and base64url JSON of the client token and the details given, with an id of its own. */
public class PaymentMethodNonce {
    private final String string;

    PaymentMethodNonce(String prefix, String authorization, JSONObject details) {
        try {
            details.put("clientToken", authorization).put("id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        string = prefix + Base64.encodeToString(details.toString().getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getString() {
        return string;
    }
}
