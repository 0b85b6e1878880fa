/*
 * Carries the caller's message with a No Content status, which the getResponse inherited from
 * HttpException reports.
 */
package io.github.obvitix.narin.router.exception;

import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.exception.HttpException;

public class NullResponseException extends HttpException {
    public NullResponseException(String msg) {
        super(msg, HttpStatusCode.NO_CONTENT);
    }
}
