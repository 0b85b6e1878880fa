/*
 * Splits a path on "/" and compares it part by part with another path. A part starting with ":"
 * matches any value, and that value can be read back by name. Comparison ignores case and covers
 * only as many parts as this path has.
 */
package io.github.obvitix.narin.http;

/**
 * Http path as an object with helper function
 */
public class HttpPath {

    private String[] parts;

    public HttpPath(String path) {
        // String.split drops trailing empty parts, so "/api/users" gives ["", "api", "users"] and
        // "/" gives an empty array.
        this.parts = path.split("/");
    }

    @Override
    public String toString() {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < this.parts.length; i++) {
            path.append(this.parts[i]);
            if (i != this.parts.length-1) {
                path.append("/");
            }
        }
        // An empty parts array, as from "/", prints as "/". Otherwise the leading empty part
        // restores the leading slash when the parts are joined.
        return this.parts.length == 0 ? "/" : path.toString();
    }

    public boolean matches(HttpPath otherPath) {
        // Extra trailing parts in the other path are never checked, so "/api" matches
        // "/api/users", but "/api/users" does not match "/api".
        if (otherPath.getParts().length < this.parts.length) return false;
        for (int i = 0; i < this.parts.length; i++) {
            if (!(this.parts[i].equalsIgnoreCase(otherPath.getParts()[i]) || this.parts[i].startsWith(":"))) {
                return false;
            }
        }
        return true;
    }

    public boolean matches(String otherPath) {
        return matches(new HttpPath(otherPath));
    }

    public String getVariable(String name, HttpPath requestedPath) {
        if (requestedPath.getParts().length < this.parts.length) return null;
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i].equalsIgnoreCase(":" + name)) {
                return requestedPath.getParts()[i];
            }
        }
        return null;
    }

    public String getVariable(String name, String requestedPath) {
        return getVariable(name, new HttpPath(requestedPath));
    }

    public String[] getParts() {
        return parts;
    }

    public HttpPath(final String[] parts) {
        this.parts = parts;
    }
}
