/*
 * Signals a request that did not succeed, carrying the HTTP status code and an optional response
 * body, with a message such as "Response code: 404".
 */
package com.cyrolor.framework.nnnetwork.network.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;

public class UnsuccessfulRequestException extends Exception {

    /**
     * Stays -1 when the exception is built without a code.
     */
    public int statusCode = -1;
    public String responseBody;

    public UnsuccessfulRequestException() {
        super();
    }

    public UnsuccessfulRequestException(int statusCode) {
        super("Response code: " + statusCode);
        this.statusCode = statusCode;
    }

    public UnsuccessfulRequestException(int statusCode, String responseBody) {
        super("Response code: " + statusCode);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public synchronized Throwable initCause(Throwable cause) {
        // A Jackson exception attached as a cause has its source location cleared first, matching
        // ParseFailedException.
        if (cause instanceof JsonProcessingException) {
            ((JsonProcessingException) cause).clearLocation();
        }
        return super.initCause(cause);
    }
}
