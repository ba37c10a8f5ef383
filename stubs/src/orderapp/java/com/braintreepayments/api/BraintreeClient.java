/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The client for one client token (the basket's payment token); the other clients answer on the main thread. */
public class BraintreeClient {
    final String authorization;

    public BraintreeClient(Context context, String authorization) {
        this.authorization = authorization;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
