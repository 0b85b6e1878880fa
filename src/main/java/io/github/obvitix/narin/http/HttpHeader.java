package io.github.obvitix.narin.http;

import io.github.obvitix.narin.http.exception.HttpHeaderParseException;

/**
 * A single header as a name and value pair; the name keeps the case it arrived with.
 */
public class HttpHeader {

    private String name;
    private String value;

    /**
     *
     * Compose a HTTP Header in string form
     * @return string form of HTTP Header, as per
     * RFC specifications
     *
     */
    public String compose() {
        // Name and value are written exactly as stored, with no trimming or escaping.
        return this.name + ": " + this.value;
    }

    /**
     *
     * Compose a HTTP Header in string form with
     * '\r\n' at the end
     * @return string form of HTTP Header, as per
     * RFC specifications + '\r\n'
     *
     * @see HttpHeader#compose()
     */
    public String composeLine() {
        return this.compose() + "\r\n";
    }

    /**
     *
     * Parses a HTTP Header
     *
     * @param headerLine line containing
     *                   the header
     * @return instanceof HttpHeader that
     * matches the provided header line
     * @throws HttpHeaderParseException
     * if header cannot be parsed correctly
     *
     */
    public static HttpHeader parse(String headerLine) throws HttpHeaderParseException {

        // We must be sure that there is a ": " point in the Header
        if (!headerLine.contains(": ")) {
            // Headers written as "Name:value" with no space after the colon are rejected here.
            throw new HttpHeaderParseException("Header '" + headerLine + "' does not contain a ': ' delimiter");
        }

        // We get the split content
        String[] data = headerLine.split(": ", 2);

        // There must be exactly 2 parts: Name and Value
        if (data.length != 2) {
            throw new HttpHeaderParseException("Header '" + headerLine + "' contains " + data.length + " parts instead of expected 2");
        }

        // Only the first ": " splits the line, so "X: a: b" gives name "X" and value "a: b". An
        // empty value after the delimiter is kept as "".
        return new HttpHeader(data[0], data[1]);
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public HttpHeader(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
