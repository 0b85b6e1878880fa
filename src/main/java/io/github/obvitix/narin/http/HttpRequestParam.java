package io.github.obvitix.narin.http;

import io.github.obvitix.narin.http.exception.HttpParamParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One query or form parameter. The name is kept exactly as received; only the value is
 * URL-decoded.
 */
public class HttpRequestParam {

    private String name;
    private String value;

    /**
     *
     * Composes a HTTP Parameter from its name and value
     * as a string
     *
     * @return a string including the name=value+(any escape
     * char)
     *
     * @throws UnsupportedEncodingException if there's encoding error
     */
    public String compose() throws UnsupportedEncodingException {
        // Only the value is URL-encoded as UTF-8, where a space becomes '+'; the name is written
        // as stored.
        return this.name + "=" + URLEncoder.encode(this.value, "UTF-8");
    }

    /**
     * @param paramLine string with parameter
     * @return instance of the parameter
     * @throws HttpParamParseException if there's malformation
     * @throws UnsupportedEncodingException if there's decoding error
     *
     */
    public static HttpRequestParam parse(String paramLine) throws HttpParamParseException, UnsupportedEncodingException {

        // We must be sure that there is a = point in the param
        if (!paramLine.contains("=")) {
            // A bare "flag" with no '=' is rejected here rather than read as an empty value.
            throw new HttpParamParseException("Param '" + paramLine + "' does not contain a = delimiter");
        }

        // We get the split content
        String[] data = paramLine.split("=", 2);

        // There must be exactly 2 parts: Name and Value
        if (data.length != 2) {
            throw new HttpParamParseException("Param '" + paramLine + "' contains " + data.length + " parts instead of expected 2");
        }

        // The split happens only at the first '=', so "a=b=c" gives name "a" and value "b=c", and
        // "a=" gives an empty value.
        return new HttpRequestParam(data[0], URLDecoder.decode(data[1], "UTF-8"));
    }

    /**
     * @param paramsLine string with parameters
     * @return instance of the parameters
     * @throws HttpParamParseException if there's malformation
     * @throws UnsupportedEncodingException if there's decoding error
     */
    public static ArrayList<HttpRequestParam> parseMultiple(String paramsLine) throws HttpParamParseException, UnsupportedEncodingException {
        ArrayList<HttpRequestParam> params = new ArrayList<>();
        // Pairs are split on '&' before decoding, so an encoded %26 stays inside its value. An
        // empty input or "&&" yields an empty piece, which throws; a trailing '&' is dropped by
        // split.
        for (String paramString: paramsLine.split("&")) {
            params.add(HttpRequestParam.parse(paramString));
        }
        return params;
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

    public HttpRequestParam(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
