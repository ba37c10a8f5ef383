/* Stand-in for the older Braintree SDK's payment method nonce (the gateway can't be reached here). */
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) { this.nonce = nonce; }

    public String getNonce() { return nonce; }
}
