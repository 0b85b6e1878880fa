package io.github.obvitix.narin.router;

import io.github.obvitix.narin.annotation.Controller;
import io.github.obvitix.narin.annotation.filter.AuthHandler;
import io.github.obvitix.narin.annotation.filter.Filter;
import io.github.obvitix.narin.annotation.request.Auth;
import io.github.obvitix.narin.auth.AuthPayload;
import io.github.obvitix.narin.filter.Filtered;
import io.github.obvitix.narin.http.HttpPath;
import io.github.obvitix.narin.http.HttpRequest;
import io.github.obvitix.narin.http.HttpResponse;
import io.github.obvitix.narin.http.exception.HttpException;
import io.github.obvitix.narin.router.endpoint.Endpoint;
import io.github.obvitix.narin.router.exception.NotFoundException;
import io.github.obvitix.narin.router.exception.UnauthorizedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.reflections.Reflections;

import static io.github.obvitix.narin.http.HttpStatusCode.FORBIDDEN;
import static io.github.obvitix.narin.http.HttpStatusCode.INTERNAL_SERVER_ERROR;

/**
 *
 * Finds the controllers of an application
 * and answers each request with the
 * endpoint that matches it
 *
 */
public class Router {

    /**
     * Insertion order decides matching: the first endpoint that matches wins, and filters run in
     * the order they were registered.
     */
    private final Map<Endpoint, Object> endpoints = new LinkedHashMap<>();
    private final Map<Endpoint, Object> filters = new LinkedHashMap<>();
    /**
     * Classes with AuthHandler go only here and never run as plain filters.
     */
    private final Map<Endpoint, Object> authHandlers = new LinkedHashMap<>();
    private final Set<Module>           modules = EnumSet.noneOf(Module.class);

    // Responses of cacheable endpoints by endpoint, path and query params, with the time they expire
    private final Map<List<Object>, Map.Entry<Long, HttpResponse>> cache = new ConcurrentHashMap<>();

    /**
     * Scans the application's package and those
     * below it for controllers and filters,
     * creating each once
     *
     * @param applicationClass class of the application
     */
    public Router(Class<?> applicationClass) {
        // Scans the application's package and its subpackages, so controllers elsewhere are not
        // found.
        Reflections reflections = new Reflections(applicationClass.getPackageName());

        for (Class<?> controllerClass: reflections.getTypesAnnotatedWith(Controller.class, true)) {
            Controller controller = controllerClass.getAnnotation(Controller.class);
            for (Endpoint endpoint: register(controllerClass, this.endpoints)) {
                // Slashes are trimmed at the joint so exactly one remains: "/api/" and "/m" give
                // "/api/m", and "/" and "/count/:id" give "/count/:id".
                endpoint.setFullPath(new HttpPath(controller.value().replaceAll("/+$", "") + "/" + endpoint.getPath().replaceAll("^/+", "")));
                if (controller.cors()) {
                    // A controller's cors can only turn CORS on for its endpoints, never off.
                    endpoint.setCorsEnabled(true);
                }
            }
        }

        for (Class<?> filterClass: reflections.getTypesAnnotatedWith(Filter.class, true)) {
            for (Endpoint endpoint: register(filterClass, filterClass.isAnnotationPresent(AuthHandler.class) ? this.authHandlers : this.filters)) {
                // Filter paths get no prefix and are matched as prefixes of the request path.
                endpoint.setFullPath(new HttpPath(endpoint.getPath()));
            }
        }
    }

    /**
     * Creates an instance of the class and
     * puts its valid endpoints in the map
     *
     * @return the endpoints put
     */
    private static List<Endpoint> register(Class<?> type, Map<Endpoint, Object> into) {
        Object instance;
        try {
            // Needs a no-argument constructor, which may be private. The single instance serves
            // every endpoint of the class and every request, concurrent ones included.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }

        List<Endpoint> registered = new ArrayList<>();
        // Inherited methods are not scanned, and the JVM does not fix the order of declared
        // methods.
        for (Method method: type.getDeclaredMethods()) {
            Endpoint endpoint = new Endpoint(method);
            // Methods that are not endpoints are skipped without error.
            if (endpoint.isValidEndpoint()) {
                into.put(endpoint, instance);
                registered.add(endpoint);
            }
        }
        return registered;
    }

    /**
     * @param module module to be enabled
     */
    public void enableModule(Module module) {
        this.modules.add(module);
    }

    /**
     *
     * Answers a request with the endpoint whose
     * method and full path match it
     *
     * @param request the request to answer
     * @return the endpoint's response, or the
     * error response
     */
    public HttpResponse route(HttpRequest request) {
        try {
            for (Map.Entry<Endpoint, Object> entry: this.endpoints.entrySet()) {
                // true requires the whole path, so "/api/users/7" does not match
                // "/api/users/:id/posts".
                if (applies(entry.getKey(), request, true)) {
                    return respond(entry.getKey(), entry.getValue(), request);
                }
            }
            // A path that exists under another method also ends here, as 404.
            throw new NotFoundException("No endpoint for " + request.getMethod() + " " + request.getPath());
        } catch (HttpException e) {
            return e.getResponse();
        } catch (Exception e) {
            // Any other exception becomes 500, with its toString() as the message.
            return new HttpException(e.toString(), INTERNAL_SERVER_ERROR).getResponse();
        } finally {
            // Runs on every outcome, so context is dropped even after an error.
            Context.remove(request.getUuid());
        }
    }

    /**
     * Runs the enabled filters and authentication
     * handlers, then answers with the endpoint, or
     * with its kept response when the cache module
     * is enabled
     */
    private HttpResponse respond(Endpoint endpoint, Object instance, HttpRequest request) throws HttpException {
        // Filters run before auth and before the cache, so a cached response is still filtered
        // each time. An HttpException thrown by a filter reaches the client with its own status.
        if (this.modules.contains(Module.FILTER) && runFilters(this.filters, request, filter -> true) < 0) {
            throw new HttpException("The request was filtered", FORBIDDEN);
        }

        if (this.modules.contains(Module.AUTH) && endpoint.getMethod().isAnnotationPresent(Auth.class)) {
            long payload = endpoint.getAuthenticationPayload();
            // Provided before the handlers run, so they can take AuthPayload as a parameter.
            request.provideContext(new AuthPayload(endpoint.getAuthenticationHandlerId(), payload));

            // A handler with value 0 is global, any other applies where it shares a bit with the payload
            int matched = runFilters(this.authHandlers, request, handler -> {
                long value = handler.getClass().getAnnotation(AuthHandler.class).value();
                // Example: handler 2 with payload 2 applies, handler 4 with payload 2 does not,
                // and payload -1 has every bit set, so all handlers apply.
                return value == 0 || (value & payload) != 0;
            });
            // 0 means no handler covered the payload, e.g. payload 8 with handlers 2 and 4. -1
            // means one refused. Both give 401, not 403.
            if (matched <= 0) {
                throw new UnauthorizedException("The request is not authorized");
            }
        }

        // Without the module, or on a non-cacheable endpoint, the method runs on every request.
        if (!this.modules.contains(Module.CACHE) || !endpoint.isCachingEnabled()) {
            return endpoint.respond(request, instance);
        }

        // The key is endpoint, path and GET params in order. "/count/a?page=2" and "/count/a" are
        // cached apart, and "?a=1&b=2" differs from "?b=2&a=1". Headers and body are not part of
        // it.
        List<Object> key = List.of(endpoint, request.getPath().toString(), request.getGetParams().stream()
                .map(param -> List.of(param.getName(), param.getValue())).collect(Collectors.toList()));
        Map.Entry<Long, HttpResponse> kept = this.cache.get(key);
        if (kept != null && kept.getKey() > System.currentTimeMillis()) {
            // The same response object is returned on every hit, so headers set on it are shared.
            return kept.getValue();
        }

        HttpResponse response = endpoint.respond(request, instance);
        // Expiry is in milliseconds, like currentTimeMillis: a 1000 lifetime lasts one second from
        // this write.
        this.cache.put(key, Map.entry(System.currentTimeMillis() + endpoint.getMaxTimeInCache(), response));
        return response;
    }

    /**
     *
     * Runs the filter methods that apply to the
     * request, of the selected filter instances
     *
     * @return how many ran, or -1 once one
     * returned shouldFilter true
     */
    private static int runFilters(Map<Endpoint, Object> filters, HttpRequest request, Predicate<Object> selected) throws HttpException {
        // The count lets auth tell "nothing applied" (0) from "passed" (above 0).
        int ran = 0;
        for (Map.Entry<Endpoint, Object> filter: filters.entrySet()) {
            // selected is tested first, so auth handlers outside the payload never have their
            // paths matched.
            if (selected.test(filter.getValue()) && applies(filter.getKey(), request, false)) {
                // Each filter gets a fresh empty response, and nothing written to it is sent.
                Object result = filter.getKey().invoke(request, new HttpResponse(""), filter.getValue());
                if (result instanceof Filtered && ((Filtered) result).isShouldFilter()) {
                    // The first refusal stops the loop, so later filters do not run.
                    return -1;
                }
                ran++;
            }
        }
        return ran;
    }

    /**
     * @param wholePath if the paths must have the same
     *                  number of parts, else the endpoint's
     *                  path is a prefix of the request's
     */
    private static boolean applies(Endpoint endpoint, HttpRequest request, boolean wholePath) {
        HttpPath path = endpoint.getFullPath();
        // Filters match by prefix: a GET "/" filter runs for every GET, and "/limited" runs for
        // "/limited/page". The method must always match.
        return endpoint.getRequestMethod() == request.getMethod() && path.matches(request.getPath())
                && (!wholePath || path.getParts().length == request.getPath().getParts().length);
    }

}
