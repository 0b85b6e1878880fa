package io.github.obvitix.narin.http;

import io.github.obvitix.narin.http.exception.HttpMethodUnknownException;

/**
 *
 * List of HTTP methods
 *
 */
public enum HttpRequestMethod {

    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    CONNECT,
    OPTIONS,
    TRACE,
    PATCH;

    /**
     *
     * Parses method
     * from string
     *
     * @param methodName string name of method
     * @return method instance
     *
     * @throws HttpMethodUnknownException if
     * method is unknown
     */
    public static HttpRequestMethod parse(String methodName) throws HttpMethodUnknownException {
        // Matches enum names ignoring case, so "get" gives GET. An unknown name throws instead of
        // returning null.
        for (HttpRequestMethod requestMethod: values()) {
            if (requestMethod.toString().equalsIgnoreCase(methodName)) {
                return requestMethod;
            }
        }
        throw new HttpMethodUnknownException("Method '" + methodName + "' is not a known http method");
    }

}
