package io.github.obvitix.narin.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResponse {

    private UUID                  uuid;
    /**
     * OK unless a constructor sets another code. HttpException responses set their own.
     */
    private HttpStatusCode        statusCode = HttpStatusCode.OK;
    private ArrayList<HttpHeader> headers = new ArrayList<>();
    private byte[]                body;

    /**
     *
     * Writes the response: status line,
     * headers with Content-Length, body
     *
     * @param outputStream stream of the client
     * @throws IOException if the stream cannot be written
     */
    public void send(OutputStream outputStream) throws IOException {
        // The reason phrase is the enum name with underscores as spaces, so NOT_FOUND is written
        // as "404 NOT FOUND".
        String statusLine = "HTTP/1.1 " + this.statusCode.getCode() + " " + this.statusCode.name().replace('_', ' ') + "\r\n";
        outputStream.write(statusLine.getBytes());
        for (HttpHeader header: this.headers) {
            outputStream.write(header.composeLine().getBytes());
        }
        // Content-Length is always written after the caller's headers and counts bytes, not
        // characters. A UTF-8 body "é" gives 2.
        outputStream.write(new HttpHeader("Content-Length", String.valueOf(this.body.length)).composeLine().getBytes());
        // The blank line ends the headers. Without it the client would read the body as headers.
        outputStream.write("\r\n".getBytes());
        outputStream.write(this.body);
        outputStream.flush();
    }

    /**
     * Sets a header, replacing the one
     * with the same name
     *
     * @return this response
     */
    public HttpResponse header(String name, String value) {
        // The name is compared case-insensitively, so "content-type" followed by "Content-Type"
        // leaves only the second.
        this.headers.removeIf(header -> header.getName().equalsIgnoreCase(name));
        this.headers.add(new HttpHeader(name, value));
        return this;
    }

    /**
     * @return this response, with the given body
     */
    public HttpResponse body(byte[] body) {
        this.body = body;
        return this;
    }

    /**
     * @return this response, with the given body
     */
    public HttpResponse body(String body) {
        // Strings are always encoded as UTF-8, so Content-Length matches what the client receives.
        return body(body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return this response, with the given JSON body
     */
    public HttpResponse body(JSONObject body) {
        // Content-Type is set before the body, and a later header() call with that name replaces
        // it.
        return header("Content-Type", "application/json").body(body.toString());
    }

    /**
     * @return this response, with the given JSON body
     */
    public HttpResponse body(JSONArray body) {
        return header("Content-Type", "application/json").body(body.toString());
    }

    public void setUuid(final UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * The status stays OK and no Content-Type is set.
     */
    public HttpResponse(final String body) {
        body(body);
    }

    public HttpResponse(final JSONObject body, final HttpStatusCode statusCode) {
        this.statusCode = statusCode;
        body(body);
    }
}
