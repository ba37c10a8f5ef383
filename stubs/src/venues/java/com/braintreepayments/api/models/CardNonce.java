/* Stand-in for the older Braintree SDK's card nonce (the gateway can't be reached here): with its 3-D Secure result. */
package com.braintreepayments.api.models;

public class CardNonce extends PaymentMethodNonce {
    private final ThreeDSecureInfo threeDSecureInfo;

    public CardNonce(String nonce, boolean threeDSecureVerified) {
        super(nonce);
        threeDSecureInfo = new ThreeDSecureInfo(threeDSecureVerified, threeDSecureVerified);
    }

    public ThreeDSecureInfo getThreeDSecureInfo() { return threeDSecureInfo; }
}
