/*
 * Carries an error's message and status code and turns itself into the JSON response sent for it;
 * the subclasses differ only in the status code they pass up.
 */
package io.github.obvitix.narin.http.exception;

import io.github.obvitix.narin.http.HttpResponse;
import io.github.obvitix.narin.http.HttpStatusCode;

import org.json.JSONObject;

/**
 * An error answered to the client
 * with its own status code
 */
public class HttpException extends Exception {

    private final HttpStatusCode statusCode;

    public HttpException(String msg, HttpStatusCode statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    /**
     * @return the JSON error response:
     * {"error":{"name","code","type","message"}}
     */
    public HttpResponse getResponse() {
        JSONObject error = new JSONObject();

        // The runtime class's simple name, so a subclass such as HttpParamParseException is named
        // as itself.
        error.put("name", getClass().getSimpleName());
        error.put("code", getStatusCode().getCode());
        // The enum constant's name, e.g. NOT_FOUND next to code 404.
        error.put("type", getStatusCode().toString());
        error.put("message", getMessage());

        return new HttpResponse(new JSONObject().put("error", error), getStatusCode());
    }

    public HttpStatusCode getStatusCode() {
        return this.statusCode;
    }
}
