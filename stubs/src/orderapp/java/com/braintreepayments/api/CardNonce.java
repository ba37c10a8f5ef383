/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import org.json.JSONObject;

public class CardNonce extends PaymentMethodNonce {
    private final String cardType;
    private final String lastFour;
    private final ThreeDSecureInfo threeDSecureInfo;

    CardNonce(String authorization, String cardType, String lastFour, boolean verified) throws org.json.JSONException {
        this(authorization, cardType, lastFour, verified, null);
    }

    /** With the card's [expiry] ("MM/YY") when it was tokenised from the card typed. */
    CardNonce(String authorization, String cardType, String lastFour, boolean verified, String expiry) throws org.json.JSONException {
        super("tokencc_", authorization, new JSONObject().put("cardType", cardType).put("lastFour", lastFour).put("threeDSecure", verified)
            .putOpt("expiry", expiry));
        this.cardType = cardType;
        this.lastFour = lastFour;
        threeDSecureInfo = new ThreeDSecureInfo(verified);
    }

    public String getCardType() { return cardType; }
    public String getLastFour() { return lastFour; }
    public ThreeDSecureInfo getThreeDSecureInfo() { return threeDSecureInfo; }
}
