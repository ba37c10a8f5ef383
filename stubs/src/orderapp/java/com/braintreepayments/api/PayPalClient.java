/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

public class PayPalClient {
    private final BraintreeClient client;
    private PayPalListener listener;

    public PayPalClient(FragmentActivity activity, BraintreeClient client) {
        this.client = client;
    }

    public void setListener(PayPalListener listener) { this.listener = listener; }

    /** The buyer's approval of [amount] (the stand-in approves at once): a PayPal account nonce to the listener. */
    public void tokenizePayPalAccount(FragmentActivity activity, String amount) {
        BraintreeClient.post(() -> {
            try {
                listener.onPayPalSuccess(new PayPalAccountNonce(client.authorization, amount));
            } catch (org.json.JSONException e) {
                listener.onPayPalFailure(e);
            }
        });
    }
}
