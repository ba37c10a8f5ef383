/* Stand-in for the older Braintree SDK's configuration error (the gateway can't be reached here). */
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) { super(message); }
}
