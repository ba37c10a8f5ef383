/* Stand-in for the older Braintree SDK's device data collector, as the venues app calls it (no fraud service can be
   reached here): it answers with a device session id made on the device, in the JSON form the SDK hands on. */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import java.util.UUID;

public class DataCollector {
    public static void collectDeviceData(BraintreeFragment fragment, final BraintreeResponseListener<String> listener) {
        final String deviceData = "{\"device_session_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        fragment.post(new Runnable() {
            @Override
            public void run() { listener.onResponse(deviceData); }
        });
    }
}
