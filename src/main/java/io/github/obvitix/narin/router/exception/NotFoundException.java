/*
 * Signals that a requested target does not exist, pairing the caller's message with a Not Found
 * status.
 */
package io.github.obvitix.narin.router.exception;

import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.exception.HttpException;

public class NotFoundException extends HttpException {
    public NotFoundException(String msg) {
        super(msg, HttpStatusCode.NOT_FOUND);
    }
}
