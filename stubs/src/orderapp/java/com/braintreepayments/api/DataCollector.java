/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.UUID;

/** The device data sent with a payment: a session id of its own and the device's model, as JSON. */
public class DataCollector {
    public DataCollector(BraintreeClient client) {}

    public void collectDeviceData(Context context, DataCollectorCallback callback) {
        BraintreeClient.post(() -> {
            try {
                callback.onResult(new JSONObject().put("correlation_id", UUID.randomUUID().toString()).put("device", Build.MODEL).toString(), null);
            } catch (org.json.JSONException e) {
                callback.onResult(null, e);
            }
        });
    }
}
