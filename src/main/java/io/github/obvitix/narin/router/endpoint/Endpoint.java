/*
 * Wraps one reflected handler method as an HTTP endpoint. At construction it reads the method's
 * annotations to find the HTTP verb, the relative path, where each parameter's value comes from,
 * and the auth, caching and CORS settings. At request time, respond calls invoke, which builds
 * arguments through getArguments and convertType, calls the method reflectively on the given
 * instance, and passes the return value to getResponse to build an HttpResponse. A method with no
 * verb annotation leaves requestMethod null, so the later construction steps skip and
 * isValidEndpoint reports false. The Method constructor never sets fullPath, which path-variable
 * lookup needs, so it must be supplied through setFullPath.
 */
package io.github.obvitix.narin.router.endpoint;

import com.google.gson.Gson;

import io.github.obvitix.narin.annotation.request.Auth;
import io.github.obvitix.narin.annotation.request.Cacheable;
import io.github.obvitix.narin.annotation.request.Cors;
import io.github.obvitix.narin.annotation.request.method.Connect;
import io.github.obvitix.narin.annotation.request.method.Delete;
import io.github.obvitix.narin.annotation.request.method.Get;
import io.github.obvitix.narin.annotation.request.method.Head;
import io.github.obvitix.narin.annotation.request.method.Options;
import io.github.obvitix.narin.annotation.request.method.Patch;
import io.github.obvitix.narin.annotation.request.method.Post;
import io.github.obvitix.narin.annotation.request.method.Put;
import io.github.obvitix.narin.annotation.request.method.Trace;
import io.github.obvitix.narin.annotation.request.param.Body;
import io.github.obvitix.narin.annotation.request.param.GetParam;
import io.github.obvitix.narin.annotation.request.param.PathVariable;
import io.github.obvitix.narin.annotation.request.param.PostParam;
import io.github.obvitix.narin.http.HttpPath;
import io.github.obvitix.narin.http.HttpRequest;
import io.github.obvitix.narin.http.HttpRequestMethod;
import io.github.obvitix.narin.http.HttpResponse;
import io.github.obvitix.narin.http.exception.HttpException;
import io.github.obvitix.narin.router.Context;
import io.github.obvitix.narin.router.exception.InvalidParamException;
import io.github.obvitix.narin.router.exception.MissingParamException;
import io.github.obvitix.narin.router.exception.NullResponseException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static io.github.obvitix.narin.http.HttpStatusCode.INTERNAL_SERVER_ERROR;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.BODY;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.CONTEXT;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.GET;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.IP_CONTEXT;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.PATH;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.POST;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.REQUEST_CONTEXT;
import static io.github.obvitix.narin.router.endpoint.Parameter.Type.RESPONSE_CONTEXT;

public class Endpoint {

    /**
     * Per-endpoint Gson instance, used both to parse BODY parameters and to serialize return
     * values that are not handled directly.
     */
    private Gson gson = new Gson();

    /**
     * Relative path, taken from the verb annotation's value or, when that is empty, from the Java
     * method name.
     */
    private String path;
    /**
     * Passed to httpRequest.getPathVariable when PATH parameters are resolved; it is assigned only
     * by the all-args constructor or setFullPath.
     */
    private HttpPath fullPath;
    private HttpRequestMethod requestMethod;
    /**
     * Kept in the method's declared parameter order, because getArguments fills the argument array
     * by the same index.
     */
    private ArrayList<Parameter> parameters = new ArrayList<>();

    /**
     * Declared return type of the method, not the runtime class of the returned value; getResponse
     * picks its branch from this.
     */
    private Class<?> returnType;
    private Method method;

    // meta
    private boolean corsEnabled = false;
    private boolean cachingEnabled = false;
    private long maxTimeInCache = 2000L;
    private long authenticationHandlerId = -1L;
    private long authenticationPayload = -1L;


    /**
     * The four steps must run in this order: each later step depends on requestMethod from the
     * first, and checkPath also switches on it.
     */
    public Endpoint(Method method) {
        this.method = method;

        checkRequestMethod();
        checkPath();
        checkParameters();
        checkMetaData();
    }

    private void checkRequestMethod(){
        if( method.getAnnotation(Connect.class) != null){
            requestMethod = HttpRequestMethod.CONNECT;
        }
        if( method.getAnnotation(Delete.class) != null){
            requestMethod = HttpRequestMethod.DELETE;
        }
        if( method.getAnnotation(Get.class) != null){
            requestMethod = HttpRequestMethod.GET;
        }
        if( method.getAnnotation(Head.class) != null){
            requestMethod = HttpRequestMethod.HEAD;
        }
        if( method.getAnnotation(Options.class) != null){
            requestMethod = HttpRequestMethod.OPTIONS;
        }
        if( method.getAnnotation(Patch.class) != null){
            requestMethod = HttpRequestMethod.PATCH;
        }
        if( method.getAnnotation(Post.class) != null){
            requestMethod = HttpRequestMethod.POST;
        }
        if( method.getAnnotation(Put.class) != null){
            requestMethod = HttpRequestMethod.PUT;
        }
        if( method.getAnnotation(Trace.class) != null){
            requestMethod = HttpRequestMethod.TRACE;
        }
    }

    private void checkPath(){
        // Skipping here keeps the switch below from receiving a null requestMethod.
        if(!isValidEndpoint()) return;

        switch (requestMethod){
            case CONNECT:
                path = method.getAnnotation(Connect.class).value();
                break;
            case DELETE:
                path = method.getAnnotation(Delete.class).value();
                break;
            case GET:
                path = method.getAnnotation(Get.class).value();
                break;
            case HEAD:
                path = method.getAnnotation(Head.class).value();
                break;
            case OPTIONS:
                path = method.getAnnotation(Options.class).value();
                break;
            case PATCH:
                path = method.getAnnotation(Patch.class).value();
                break;
            case POST:
                path = method.getAnnotation(Post.class).value();
                break;
            case PUT:
                path = method.getAnnotation(Put.class).value();
                break;
            case TRACE:
                path = method.getAnnotation(Trace.class).value();
                break;
        }

        // An empty annotation value falls back to the method name, so @Get("") on a method named
        // users gives the path "users".
        if(path.length() < 1){
            path = method.getName();
        }
    }

    /**
     * The if chain sets the precedence: explicit annotations first, then the ip name rule, then
     * the request, response and InetAddress types, and finally a catch-all CONTEXT lookup.
     */
    private void checkParameters(){
        if(!isValidEndpoint()) return;

        Arrays.stream(method.getParameters()).forEach(parameter -> {
            PathVariable pathVariable = parameter.getAnnotation(PathVariable.class);
            GetParam getParam = parameter.getAnnotation(GetParam.class);
            PostParam postParam = parameter.getAnnotation(PostParam.class);
            Body body = parameter.getAnnotation(Body.class);
            // Parameter.getName returns the source name only when the class was compiled with
            // parameter names kept; otherwise it is arg0, arg1 and so on, which affects the ip
            // name rule and the default GET and POST names.
            String name = parameter.getName();

            if(pathVariable != null){
                // Path variables and bodies always count as required and use the Java parameter
                // name, since their annotations supply no name here.
                parameters.add(new Parameter(parameter.getName(), true, parameter.getType(), PATH));

            }else if(body != null){
                parameters.add(new Parameter(parameter.getName(), true, parameter.getType(), BODY));

            }else if(getParam != null){
                // An empty annotation name keeps the Java parameter name as the lookup key.
                if(getParam.name().length() > 0){
                    name = getParam.name();
                }

                parameters.add(new Parameter(name, getParam.required(), parameter.getType(), GET));

            }else if(postParam != null){
                if(postParam.name().length() > 0){
                    name = postParam.name();
                }

                parameters.add(new Parameter(name, postParam.required(), parameter.getType(), POST));

            }else if(name.equalsIgnoreCase("ip") || name.equalsIgnoreCase("ipAddress")){
                parameters.add(new Parameter(name, true, parameter.getType(), IP_CONTEXT));

            }else if(parameter.getType() == HttpRequest.class){
                parameters.add(new Parameter(parameter.getName(), true, parameter.getType(), REQUEST_CONTEXT));

            }else if(parameter.getType() == HttpResponse.class){
                parameters.add(new Parameter(parameter.getName(), true, parameter.getType(), RESPONSE_CONTEXT));

            }else if(parameter.getType() == InetAddress.class) {
                parameters.add(new Parameter(parameter.getName(), true, parameter.getType(), IP_CONTEXT));

            }else{
                // Any parameter not matched above is resolved per request from Context by the
                // request UUID and the parameter's class.
                parameters.add(new Parameter(parameter.getName(), true, parameter.getType(), CONTEXT));

            }
        });

    }

    private void checkMetaData(){
        if(!isValidEndpoint()) return;

        // Recorded here rather than read per request, so getResponse always dispatches on the
        // declared type.
        returnType = method.getReturnType();

        Auth auth = method.getAnnotation(Auth.class);
        Cacheable cacheable = method.getAnnotation(Cacheable.class);
        Cors cors = method.getAnnotation(Cors.class);

        if(auth != null){
            authenticationHandlerId = auth.value();
            authenticationPayload = auth.payload();
        }
        if(cacheable != null){
            cachingEnabled = true;
            maxTimeInCache = cacheable.value();
        }
        if(cors != null){
            corsEnabled = true;
        }

    }

    public boolean isValidEndpoint(){
        return requestMethod != null;
    }

    public HttpResponse respond(HttpRequest httpRequest, Object instance) throws HttpException {
        // A fresh empty response tagged with the request UUID; handlers can fill it through a
        // RESPONSE_CONTEXT parameter or return their own.
        HttpResponse httpResponse = new HttpResponse("");
        httpResponse.setUuid(httpRequest.getUuid());

        // The CORS header is added after the handler has run, to the response that is
        // returned, whether it is the injected instance or one the handler made.
        HttpResponse response = getResponse(invoke(httpRequest, httpResponse, instance), returnType, httpResponse);
        if(corsEnabled){
            response.header("Access-Control-Allow-Origin", "*");
        }

        return response;
    }

    /**
     * Invokes the method with the request's arguments and gives back what it returned, as filter
     * methods need their Filtered value.
     */
    public Object invoke(HttpRequest httpRequest, HttpResponse httpResponse, Object instance) throws HttpException {
        // Argument building runs inside the try, so a MissingParamException or
        // InvalidParamException passes out unwrapped as the HttpException it is.
        try{
            Object[] arguments = getArguments(httpRequest, httpResponse);
            // setAccessible lets non-public handler methods be called as well.
            method.setAccessible(true);
            return method.invoke(instance, arguments);
        }catch (InvocationTargetException e){
            // An HttpException thrown by the handler is rethrown unchanged so its status survives;
            // any other exception becomes INTERNAL_SERVER_ERROR.
            if(e.getCause() instanceof HttpException){
                throw (HttpException)e.getTargetException();
            }else{
                throw new HttpException(e.getMessage(), INTERNAL_SERVER_ERROR);
            }
        }catch (IllegalAccessException ignored){ }

        // Reached only after an IllegalAccessException; when called from respond, the null then
        // surfaces as a NullResponseException in getResponse.
        return null;
    }

    /**
     * All parameters are resolved before anything is thrown, so a single MissingParamException
     * lists every missing required value rather than only the first.
     */
    private Object[] getArguments(HttpRequest httpRequest, HttpResponse httpResponse) throws HttpException {
        Object[] arguments = new Object[parameters.size()];
        ArrayList<Parameter> missingParams = new ArrayList<>();

        int i = 0;
        for(Parameter parameter : parameters){
            if(parameter.getType() == POST){
                arguments[i] = convertType(httpRequest.getPostParam(parameter.getName()), parameter);
            }else if(parameter.getType() == GET){
                arguments[i] = convertType(httpRequest.getGetParam(parameter.getName()), parameter);
            }else if(parameter.getType() == BODY){
                // The body bytes are decoded with the platform default charset before Gson maps
                // them to the parameter's class.
                arguments[i] = gson.fromJson(new String(httpRequest.getBody()), parameter.getClassType());
            }else if(parameter.getType() == PATH){
                arguments[i] = convertType(httpRequest.getPathVariable(fullPath, parameter.getName()), parameter);
            }else if(parameter.getType() == REQUEST_CONTEXT){
                arguments[i] = httpRequest;
            }else if(parameter.getType() == RESPONSE_CONTEXT){
                arguments[i] = httpResponse;
            }else if(parameter.getType() == IP_CONTEXT){
                // An InetAddress parameter is given the client address, any other the ip() text.
                arguments[i] = parameter.getClassType() == InetAddress.class ? httpRequest.getClientAddress() : httpRequest.ip();
            }else if(parameter.getType() == CONTEXT){
                arguments[i] = Context.get(httpRequest.getUuid(), parameter.getClassType());
            }

            // CONTEXT parameters are exempt, so an absent context value is passed to the method as
            // null. A boolean GET or POST parameter can never be missing, because convertType
            // turns null into false.
            if(arguments[i] == null && parameter.isRequired() && parameter.getType() != CONTEXT) {
                missingParams.add(parameter);
            }
            i++;
        }

        if(missingParams.size() > 0){
            throw new MissingParamException(missingParams);
        }

        return arguments;
    }

    /**
     * The branch follows the declared returnType, not the value's runtime class: a method declared
     * as Object that returns "abc" takes the final branch, Gson yields "\"abc\"", JSONObject
     * rejects that, and an HttpException results.
     */
    public HttpResponse getResponse(Object returnValue, Class<?> returnType, HttpResponse httpResponse) throws HttpException {
        // Any null, including one coming from invoke's IllegalAccessException path, is reported as
        // NullResponseException before any type branch runs.
        if(returnValue == null){
            throw new NullResponseException("endpoint returned null");
        }

        if(returnType == HttpResponse.class) {
            // A returned response replaces the injected one, so anything written to the injected
            // instance is discarded.
            return (HttpResponse) returnValue;
        }else if(returnType == JSONObject.class) {
            return httpResponse.body((JSONObject) returnValue);
        }else if(returnType == String.class) {
            return httpResponse.body((String) returnValue);
        }else if(returnType == byte[].class) {
            return httpResponse.body((byte[]) returnValue);
        }else if(returnType == List.class || returnType == ArrayList.class || returnType == CopyOnWriteArrayList.class){
            JSONArray jsonArray = new JSONArray();
            List<Object> list = (List<Object>)returnValue;

            list.forEach(obj -> {
                // Each element goes through Gson and back through JSONTokener, so a string element
                // becomes a JSON string, a number a JSON number, and a bean a nested JSON object.
                jsonArray.put(new JSONTokener(gson.toJson(obj)).nextValue());
            });

            return httpResponse.body(jsonArray);
        }else{
            try{
                // Succeeds only when Gson emits JSON object text; arrays, strings and numbers make
                // the JSONObject constructor throw, and that is caught below.
                return httpResponse.body(new JSONObject(gson.toJson(returnValue)));
            }catch (Exception e){
                throw new HttpException("Could not convert " + returnType.getSimpleName() + " to a json response", INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Only the types listed here are converted, and any other type reaches the final throw. A null
     * value for a numeric, JSON or UUID type fails parsing and is reported as an invalid value
     * rather than a missing one, as a malformed value is. Boolean.parseBoolean turns null or any
     * text other than "true" into false, and String passes null through so the missing check can
     * catch it. Path variables are converted here too.
     */
    private Object convertType(String value, Parameter parameter) throws HttpException {
        try{
            // Only primitive types match here, so a parameter declared as Integer or Long reaches
            // the unsupported-type throw at the end.
            if(parameter.getClassType() == int.class){
                return Integer.parseInt(value);
            }else if(parameter.getClassType() == short.class){
                // Out-of-range text such as "40000" throws NumberFormatException, a subclass of
                // IllegalArgumentException, and so ends up as InvalidParamException.
                return Short.parseShort(value);
            }else if(parameter.getClassType() == byte.class){
                return Byte.parseByte(value);
            }else if(parameter.getClassType() == long.class){
                return Long.parseLong(value);
            }else if(parameter.getClassType() == char.class){
                // The value is read as a numeric code, not as a character: "65" becomes 'A', while
                // "A" fails with NumberFormatException and is reported as invalid.
                return (char)Integer.parseInt(value);
            }else if(parameter.getClassType() == float.class){
                return Float.parseFloat(value);
            }else if(parameter.getClassType() == double.class){
                return Double.parseDouble(value);
            }else if(parameter.getClassType() == boolean.class){
                return Boolean.parseBoolean(value);
            }else if(parameter.getClassType() == String.class){
                return value;
            }else if(parameter.getClassType() == JSONObject.class){
                return new JSONObject(value);
            }else if(parameter.getClassType() == JSONArray.class){
                return new JSONArray(value);
            }else if(parameter.getClassType() == UUID.class){
                // Malformed UUID text throws IllegalArgumentException and is reported through the
                // same catch as numeric parse failures.
                return UUID.fromString(value);
            }
        }catch (IllegalArgumentException | JSONException | NullPointerException | ClassCastException e){
            throw new InvalidParamException("Parameter " + parameter.getName() + " expects a " + parameter.getClassType().getSimpleName() + " but given was '" + value + "' which is an invalid value for " + parameter.getClassType().getSimpleName());
        }

        throw new InvalidParamException("The parameter type " + parameter.getClassType().getName() + " is not supported!");
    }

    /**
     * Assigns every field as given with no annotation checks, and stores the passed list itself,
     * so later changes by the caller to that list change this endpoint's parameters.
     */
    public Endpoint(final Gson gson, final String path, final HttpPath fullPath, final HttpRequestMethod requestMethod, final ArrayList<Parameter> parameters, final Class<?> returnType, final Method method, final boolean corsEnabled, final boolean cachingEnabled, final long maxTimeInCache, final long authenticationHandlerId, final long authenticationPayload) {
        this.gson = gson;
        this.path = path;
        this.fullPath = fullPath;
        this.requestMethod = requestMethod;
        this.parameters = parameters;
        this.returnType = returnType;
        this.method = method;
        this.corsEnabled = corsEnabled;
        this.cachingEnabled = cachingEnabled;
        this.maxTimeInCache = maxTimeInCache;
        this.authenticationHandlerId = authenticationHandlerId;
        this.authenticationPayload = authenticationPayload;
    }

    public Gson getGson() {
        return this.gson;
    }

    public String getPath() {
        return this.path;
    }

    public HttpPath getFullPath() {
        return this.fullPath;
    }

    public HttpRequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    /**
     * Returns the live list used by getArguments, so adding or reordering entries changes how
     * arguments line up with the method's parameters.
     */
    public ArrayList<Parameter> getParameters() {
        return this.parameters;
    }

    public Class<?> getReturnType() {
        return this.returnType;
    }

    public Method getMethod() {
        return this.method;
    }

    public boolean isCorsEnabled() {
        return this.corsEnabled;
    }

    public boolean isCachingEnabled() {
        return this.cachingEnabled;
    }

    public long getMaxTimeInCache() {
        return this.maxTimeInCache;
    }

    public long getAuthenticationHandlerId() {
        return this.authenticationHandlerId;
    }

    public long getAuthenticationPayload() {
        return this.authenticationPayload;
    }

    public void setGson(final Gson gson) {
        this.gson = gson;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * The only way, besides the all-args constructor, to give an annotation-built endpoint the
     * full path that PATH parameter lookup reads.
     */
    public void setFullPath(final HttpPath fullPath) {
        this.fullPath = fullPath;
    }

    public void setRequestMethod(final HttpRequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setParameters(final ArrayList<Parameter> parameters) {
        this.parameters = parameters;
    }

    public void setReturnType(final Class<?> returnType) {
        this.returnType = returnType;
    }

    /**
     * Replacing the method does not redo annotation parsing; parameters, returnType and the meta
     * flags keep the values derived from the previous method.
     */
    public void setMethod(final Method method) {
        this.method = method;
    }

    public void setCorsEnabled(final boolean corsEnabled) {
        this.corsEnabled = corsEnabled;
    }

    public void setCachingEnabled(final boolean cachingEnabled) {
        this.cachingEnabled = cachingEnabled;
    }

    public void setMaxTimeInCache(final long maxTimeInCache) {
        this.maxTimeInCache = maxTimeInCache;
    }

    public void setAuthenticationHandlerId(final long authenticationHandlerId) {
        this.authenticationHandlerId = authenticationHandlerId;
    }

    public void setAuthenticationPayload(final long authenticationPayload) {
        this.authenticationPayload = authenticationPayload;
    }
}
