/*
 * Signals a request parameter that fails validation, pairing the caller's message with a Bad
 * Request status.
 */
package io.github.obvitix.narin.router.exception;

import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.exception.HttpException;

public class InvalidParamException extends HttpException {

    public InvalidParamException(String msg) {
        super(msg, HttpStatusCode.BAD_REQUEST);
    }
}
