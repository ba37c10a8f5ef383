/* Stand-in for the older Braintree SDK's response listener (the gateway can't be reached here). */
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> {
    void onResponse(T t);
}
