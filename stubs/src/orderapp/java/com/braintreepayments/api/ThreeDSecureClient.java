/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * 3-D Secure for a nonce: the lookup answers the request's nonce, continuing answers the listener with a verified card
 * nonce of the same card (the stand-in's challenge always passes). A nonce of another client token is refused.
 */
public class ThreeDSecureClient {
    private final BraintreeClient client;
    private ThreeDSecureListener listener;

    public ThreeDSecureClient(FragmentActivity activity, BraintreeClient client) {
        this.client = client;
    }

    public void setListener(ThreeDSecureListener listener) { this.listener = listener; }

    public void performVerification(FragmentActivity activity, ThreeDSecureRequest request, ThreeDSecureResultCallback callback) {
        BraintreeClient.post(() -> {
            JSONObject details = details(request.getNonce());
            if (details == null || !client.authorization.equals(details.optString("clientToken"))) {
                callback.onResult(null, new ErrorWithResponse("The payment method is not valid for this payment", new java.util.ArrayList<>()));
                return;
            }
            try {
                String type = details.has("cardType") ? details.optString("cardType") : "Google Pay";
                callback.onResult(new ThreeDSecureResult(new CardNonce(client.authorization, type, details.optString("lastFour"), false)), null);
            } catch (org.json.JSONException e) {
                callback.onResult(null, e);
            }
        });
    }

    public void continuePerformVerification(FragmentActivity activity, ThreeDSecureRequest request, ThreeDSecureResult result) {
        BraintreeClient.post(() -> {
            try {
                CardNonce card = result.getTokenizedCard();
                listener.onThreeDSecureSuccess(new ThreeDSecureResult(new CardNonce(client.authorization, card.getCardType(), card.getLastFour(), true)));
            } catch (org.json.JSONException e) {
                listener.onThreeDSecureFailure(e);
            }
        });
    }

    private static JSONObject details(String nonce) {
        try {
            String body = nonce.substring(nonce.indexOf('_') + 1);
            return new JSONObject(new String(android.util.Base64.decode(body, android.util.Base64.URL_SAFE), java.nio.charset.StandardCharsets.UTF_8));
        } catch (RuntimeException | org.json.JSONException e) {
            return null;
        }
    }
}
