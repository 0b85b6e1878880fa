package io.github.obvitix.narin.auth;

/**
 *
 * The value and payload of an endpoint's
 * {@link io.github.obvitix.narin.annotation.request.Auth},
 * provided to the request's context for the
 * authentication handlers
 *
 */
public class AuthPayload {

    /**
     * value is set from the endpoint's authentication handler id, and payload is the bit mask that
     * auth handlers are matched against.
     */
    private long value;
    private long payload;

    public long getValue() {
        return this.value;
    }

    public long getPayload() {
        return this.payload;
    }

    public AuthPayload(final long value, final long payload) {
        this.value = value;
        this.payload = payload;
    }
}
