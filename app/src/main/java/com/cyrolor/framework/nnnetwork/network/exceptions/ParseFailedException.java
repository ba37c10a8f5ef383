/*
 * Wraps a response-parsing failure, optionally with the HTTP status and body, and reports the
 * wrapped error's message as its own, or an empty string when there is none. Jackson exceptions
 * have their source location cleared before being kept.
 */
package com.cyrolor.framework.nnnetwork.network.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;

public class ParseFailedException extends UnsuccessfulRequestException {

    /**
     * Held in this field rather than the standard cause chain; getThrowable returns it.
     */
    public Throwable cause;

    public ParseFailedException(Throwable cause) {
        super();
        if (cause instanceof JsonProcessingException) {
            ((JsonProcessingException) cause).clearLocation();
        }
        this.cause = cause;
    }

    public ParseFailedException(Throwable cause, int statusCode, String responseBody) {
        super(statusCode, responseBody);
        if (cause instanceof JsonProcessingException) {
            ((JsonProcessingException) cause).clearLocation();
        }
        this.cause = cause;
    }

    public Throwable getThrowable() {
        return cause;
    }

    @Override
    public String getMessage() {
        return getThrowable() != null ? getThrowable().getMessage() : "";
    }

}
