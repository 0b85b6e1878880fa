package io.github.obvitix.narin.http;

/**
 *
 * List of the HTTP status
 * codes Narin answers with
 *
 */
public enum HttpStatusCode {

    /**
     * Each constant's name becomes the reason phrase and the error JSON "type", so renaming one
     * changes the responses.
     */
    OK(200),
    NO_CONTENT(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    PRECONDITION_REQUIRED(428),
    INTERNAL_SERVER_ERROR(500);

    private final int code;

    HttpStatusCode(final int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
