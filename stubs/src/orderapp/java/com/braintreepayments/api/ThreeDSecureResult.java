/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

/** The lookup's result, then the verified card: a card nonce whose liability has shifted. */
public class ThreeDSecureResult {
    private final CardNonce tokenizedCard;

    ThreeDSecureResult(CardNonce tokenizedCard) { this.tokenizedCard = tokenizedCard; }

    public CardNonce getTokenizedCard() { return tokenizedCard; }
}
