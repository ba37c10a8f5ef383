/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

public class ThreeDSecureRequest {
    private String nonce, amount, versionRequested, email;

    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setVersionRequested(String versionRequested) { this.versionRequested = versionRequested; }
    public void setEmail(String email) { this.email = email; }
    public String getNonce() { return nonce; }
}
