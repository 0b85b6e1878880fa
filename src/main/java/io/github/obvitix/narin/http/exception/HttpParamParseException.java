package io.github.obvitix.narin.http.exception;

import io.github.obvitix.narin.http.HttpStatusCode;

/**
 * A malformed request param, answered 400 Bad Request.
 */
public class HttpParamParseException extends HttpException {

    /**
     * Always answered with 400. The message is sent to the client in the error JSON.
     */
    public HttpParamParseException(String msg) {
        super(msg, HttpStatusCode.BAD_REQUEST);
    }
}
