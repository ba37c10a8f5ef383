/* Stand-in for the older Braintree SDK's 3-D Secure, as the venues app calls it (no card issuer can be reached here):
   the card is tokenised and its verification counts as passed, the liability shifted. */
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;

public class ThreeDSecure {
    public static void performVerification(BraintreeFragment fragment, CardBuilder cardBuilder, String amount) {
        Card.tokenize(fragment, cardBuilder, true);
    }
}
