/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import org.json.JSONObject;

public class GooglePayCardNonce extends PaymentMethodNonce {
    GooglePayCardNonce(String authorization, String amount) throws org.json.JSONException {
        super("tokengp_", authorization, new JSONObject().put("amount", amount));
    }

    /** The stand-in has no Google account: no email, and never network-tokenized. */
    public String getEmail() { return null; }
    public boolean isNetworkTokenized() { return false; }
}
