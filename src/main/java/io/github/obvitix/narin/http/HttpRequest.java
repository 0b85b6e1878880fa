/*
 * Holds one parsed HTTP request: method, path, version, headers, GET and POST parameter lists,
 * client address and raw body, plus a creation timestamp and a random UUID. Header and parameter
 * lookups scan their lists ignoring case and return the first match, or null if there is none. The
 * UUID is the key under which provideContext stores values in Context. send writes the request out
 * as a request line, headers, a blank line and the body, so method, path, version, headers and
 * body must all be set before it is called.
 */
package io.github.obvitix.narin.http;

import io.github.obvitix.narin.router.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;

public class HttpRequest {


    /**
     * Timestamp and UUID are filled in when the object is built, so each request has its own key
     * before any setter runs. Setters can still replace both.
     */
    private long                        timestamp = System.currentTimeMillis();
    private UUID                        uuid = UUID.randomUUID();
    private HttpRequestMethod           method;
    private HttpPath                    path;
    private HttpVersion                 version;
    /**
     * headers has no default, so header lookups and send throw NullPointerException until
     * setHeaders is called.
     */
    private ArrayList<HttpHeader>       headers;
    private ArrayList<HttpRequestParam> getParams = new ArrayList<>();
    private ArrayList<HttpRequestParam> postParams = new ArrayList<>();
    private InetAddress                 clientAddress;
    private byte[]                      body;

    public void send(OutputStream outputStream) throws IOException {
        sendStatusLine(outputStream);
        sendHeaders(outputStream);
        sendBody(outputStream);
    }

    private void sendStatusLine(OutputStream outputStream) throws IOException {
        // The path goes through HttpPath.toString, which rebuilds it from its parts. getBytes uses
        // the platform default charset.
        String statusLine = this.method.toString() + " " + this.path + " " + this.version.getName() + "\r\n";
        outputStream.write(statusLine.getBytes());
    }

    private void sendHeaders(OutputStream outputStream) throws IOException {
        for (HttpHeader header: this.headers) {
            outputStream.write(header.composeLine().getBytes());
        }
        // This empty line ends the header block before the body.
        outputStream.write("\r\n".getBytes());
    }

    private void sendBody(OutputStream outputStream) throws IOException {
        // OutputStream.write throws NullPointerException on a null body. An empty array writes
        // nothing.
        outputStream.write(this.body);
    }

    public String getHeader(String name) {
        for (HttpHeader header: this.headers) {
            // The first header whose name matches wins, so later duplicates are never returned.
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String getGetParam(String name) {
        for (HttpRequestParam param: this.getParams) {
            if (param.getName().equalsIgnoreCase(name)) return param.getValue();
        }
        return null;
    }

    public String getPostParam(String name) {
        for (HttpRequestParam param: this.postParams) {
            if (param.getName().equalsIgnoreCase(name)) return param.getValue();
        }
        return null;
    }

    public String getPathVariable(HttpPath pathTemplate, String name) {

        // The value is read through the template. For template "/users/:id" and path "/users/42",
        // name "id" gives "42".
        return pathTemplate.getVariable(name, this.path);

    }

    public void provideContext(Object value) {
        Context.put(this.uuid, value);
    }

    // Cleaner aliases

    public UUID uuid() {
        return this.uuid;
    }

    public HttpRequestMethod method() {
        return this.method;
    }

    public HttpPath path() {
        return this.path;
    }

    public HttpVersion version() {
        return this.version;
    }

    public ArrayList<HttpHeader> headers() {
        return this.headers;
    }

    public String header(String name) {
        return getHeader(name);
    }

    public String get(String name) {
        return getGetParam(name);
    }

    public String post(String name) {
        return getPostParam(name);
    }

    public byte[] body() {
        return this.body;
    }

    public String bodyAsString() {
        // Decodes with the platform default charset, not a charset named in the headers.
        return new String(this.body);
    }

    public String ip() {
        // An X-Real-IP header, when present, takes precedence; the socket address is read only
        // when that header is missing.
        String ip = header("X-Real-IP");
        if (ip != null) return ip;
        return this.clientAddress.getHostAddress();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public HttpRequestMethod getMethod() {
        return this.method;
    }

    public HttpPath getPath() {
        return this.path;
    }

    public HttpVersion getVersion() {
        return this.version;
    }

    public ArrayList<HttpHeader> getHeaders() {
        return this.headers;
    }

    public ArrayList<HttpRequestParam> getGetParams() {
        return this.getParams;
    }

    public ArrayList<HttpRequestParam> getPostParams() {
        return this.postParams;
    }

    public InetAddress getClientAddress() {
        return this.clientAddress;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUuid(final UUID uuid) {
        this.uuid = uuid;
    }

    public void setMethod(final HttpRequestMethod method) {
        this.method = method;
    }

    public void setPath(final HttpPath path) {
        this.path = path;
    }

    public void setVersion(final HttpVersion version) {
        this.version = version;
    }

    public void setHeaders(final ArrayList<HttpHeader> headers) {
        this.headers = headers;
    }

    public void setGetParams(final ArrayList<HttpRequestParam> getParams) {
        this.getParams = getParams;
    }

    public void setPostParams(final ArrayList<HttpRequestParam> postParams) {
        this.postParams = postParams;
    }

    public void setClientAddress(final InetAddress clientAddress) {
        this.clientAddress = clientAddress;
    }

    public void setBody(final byte[] body) {
        this.body = body;
    }

    /**
     * Leaves method, path, version, headers, clientAddress and body null. Only the two parameter
     * lists get empty defaults.
     */
    public HttpRequest() {

    }

    /**
     * Every field, timestamp and UUID included, comes from the arguments and replaces the field
     * initialisers.
     */
    public HttpRequest(final long timestamp, final UUID uuid, final HttpRequestMethod method, final HttpPath path, final HttpVersion version, final ArrayList<HttpHeader> headers, final ArrayList<HttpRequestParam> getParams, final ArrayList<HttpRequestParam> postParams, final InetAddress clientAddress, final byte[] body) {
        this.timestamp = timestamp;
        this.uuid = uuid;
        this.method = method;
        this.path = path;
        this.version = version;
        this.headers = headers;
        this.getParams = getParams;
        this.postParams = postParams;
        this.clientAddress = clientAddress;
        this.body = body;
    }
}
