package io.github.obvitix.narin.http;

/**
 * HTTP version of a request, as
 * written in its request line
 * (i.e. HTTP/1.1)
 */
public class HttpVersion {

    /**
     * Kept as sent. Any third request-line part is accepted.
     */
    private String name;

    public String getName() {
        return this.name;
    }

    public HttpVersion(final String name) {
        this.name = name;
    }
}
