/*
 * Reports request parameters that were not supplied, with a Precondition Required status, and
 * overrides the response so its JSON body lists each missing parameter.
 */
package io.github.obvitix.narin.router.exception;

import io.github.obvitix.narin.http.HttpResponse;
import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.exception.HttpException;
import io.github.obvitix.narin.router.endpoint.Parameter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissingParamException extends HttpException {

    private final ArrayList<Parameter> missingParameters;

    public MissingParamException(ArrayList<Parameter> params) {
        // The message is built from the list size, so an empty list gives "0 parameter(s) are
        // missing" and a null list throws here.
        super(params.size() + " parameter(s) are missing", HttpStatusCode.PRECONDITION_REQUIRED);
        this.missingParameters = params;
    }

    @Override
    public HttpResponse getResponse() {
        JSONObject error = new JSONObject();
        JSONArray params = new JSONArray();

        missingParameters.forEach(parameter -> params.put(parameter.toJSONObject()));

        error.put("name", getClass().getSimpleName());
        error.put("code", getStatusCode().getCode());
        error.put("type", getStatusCode().toString());
        error.put("message", getMessage());
        error.put("missingParameters", params);

        // The error object sits under a top-level "error" key, and the response reuses the
        // exception's own status.
        return new HttpResponse(new JSONObject().put("error", error), getStatusCode());
    }
}
