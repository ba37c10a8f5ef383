/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

/** A card nonce's 3-D Secure state: liability shifts once the stand-in's verification has run (it always passes). */
public class ThreeDSecureInfo {
    private final boolean verified;

    ThreeDSecureInfo(boolean verified) { this.verified = verified; }

    public boolean isLiabilityShiftPossible() { return verified; }
    public boolean isLiabilityShifted() { return verified; }
}
