package io.github.obvitix.narin.http.exception;

import io.github.obvitix.narin.http.HttpStatusCode;

/**
 * A malformed request header, answered 400 Bad Request.
 */
public class HttpHeaderParseException extends HttpException {

    /**
     * Always answered with 400. The message is sent to the client in the error JSON.
     */
    public HttpHeaderParseException(String msg) {
        super(msg, HttpStatusCode.BAD_REQUEST);
    }
}
