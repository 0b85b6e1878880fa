package io.github.obvitix.narin.http.exception;

import io.github.obvitix.narin.http.HttpStatusCode;

/**
 * An unknown request method, answered 400 Bad Request.
 */
public class HttpMethodUnknownException extends HttpException {

    /**
     * Always answered with 400. The message is sent to the client in the error JSON.
     */
    public HttpMethodUnknownException(String msg) {
        super(msg, HttpStatusCode.BAD_REQUEST);
    }
}
