/*
 * Signals a request that lacks valid authorization, pairing the caller's message with an
 * Unauthorized status.
 */
package io.github.obvitix.narin.router.exception;

import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.exception.HttpException;

public class UnauthorizedException extends HttpException {
    public UnauthorizedException(String msg) {
        super(msg, HttpStatusCode.UNAUTHORIZED);
    }
}
