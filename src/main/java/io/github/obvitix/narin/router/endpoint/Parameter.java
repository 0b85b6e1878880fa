package io.github.obvitix.narin.router.endpoint;

import org.json.JSONObject;

/**
 * A parameter of an endpoint's method
 * and where its value comes from
 */
public class Parameter {

    /**
     * Where the value of a parameter comes from
     */
    public enum Type {
        POST,
        GET,
        BODY,
        PATH,
        REQUEST_CONTEXT,
        RESPONSE_CONTEXT,
        IP_CONTEXT,
        CONTEXT
    }

    private String   name;
    /**
     * When false, a missing value does not cause a 428.
     */
    private boolean  required;
    private Class<?> classType;
    private Type     type;

    /**
     * @return the parameter as listed
     * in error responses
     */
    public JSONObject toJSONObject() {
        // classType is given by simple name, e.g. "UUID". type is the constant name, e.g. "GET".
        return new JSONObject()
                .put("name", this.name)
                .put("required", this.required)
                .put("classType", this.classType.getSimpleName())
                .put("type", this.type.toString());
    }

    public String getName() {
        return this.name;
    }

    public boolean isRequired() {
        return this.required;
    }

    public Class<?> getClassType() {
        return this.classType;
    }

    public Type getType() {
        return this.type;
    }

    public Parameter(final String name, final boolean required, final Class<?> classType, final Type type) {
        this.name = name;
        this.required = required;
        this.classType = classType;
        this.type = type;
    }
}
