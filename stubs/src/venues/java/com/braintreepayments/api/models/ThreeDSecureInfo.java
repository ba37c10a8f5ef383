/* Stand-in for the older Braintree SDK's 3-D Secure result (no card issuer can be reached here). */
package com.braintreepayments.api.models;

public class ThreeDSecureInfo {
    private final boolean liabilityShiftPossible, liabilityShifted;

    ThreeDSecureInfo(boolean liabilityShiftPossible, boolean liabilityShifted) {
        this.liabilityShiftPossible = liabilityShiftPossible;
        this.liabilityShifted = liabilityShifted;
    }

    public boolean isLiabilityShiftPossible() { return liabilityShiftPossible; }

    public boolean isLiabilityShifted() { return liabilityShifted; }
}
