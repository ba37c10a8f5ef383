/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import java.util.List;

/** The gateway's refusal of the details given, with an error for each field refused. */
public class ErrorWithResponse extends Exception {
    private final List<BraintreeError> fieldErrors;

    ErrorWithResponse(String message, List<BraintreeError> fieldErrors) {
        super(message);
        this.fieldErrors = fieldErrors;
    }

    public List<BraintreeError> getFieldErrors() { return fieldErrors; }
}
