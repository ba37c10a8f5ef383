/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

public class GooglePayClient {
    private final BraintreeClient client;
    private GooglePayListener listener;

    public GooglePayClient(FragmentActivity activity, BraintreeClient client) {
        this.client = client;
    }

    public void setListener(GooglePayListener listener) { this.listener = listener; }

    /** Whether Google Pay can be offered: the stand-in's wallet is always ready. */
    public void isReadyToPay(android.content.Context context, GooglePayIsReadyToPayCallback callback) {
        BraintreeClient.post(() -> callback.onResult(true, null));
    }

    /** The wallet's payment sheet for [amount] (the stand-in confirms at once): a Google Pay nonce to the listener. */
    public void requestPayment(FragmentActivity activity, String amount) {
        BraintreeClient.post(() -> {
            try {
                listener.onGooglePaySuccess(new GooglePayCardNonce(client.authorization, amount));
            } catch (org.json.JSONException e) {
                listener.onGooglePayFailure(e);
            }
        });
    }
}
