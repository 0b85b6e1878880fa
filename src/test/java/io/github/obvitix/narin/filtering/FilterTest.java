/*
 * Runs the FILTER and AUTH modules against a second server started without them. GlobalFilter runs
 * on every GET and may stop a request or hand a User to the endpoint through the request context.
 * The two auth handlers guard @Auth endpoints; each is picked when its value shares a bit with the
 * endpoint's payload.
 */
package io.github.obvitix.narin.filtering;

import io.github.obvitix.narin.annotation.Controller;
import io.github.obvitix.narin.annotation.filter.AuthHandler;
import io.github.obvitix.narin.annotation.filter.Filter;
import io.github.obvitix.narin.annotation.request.Auth;
import io.github.obvitix.narin.annotation.request.method.Get;
import io.github.obvitix.narin.app.Narin;
import io.github.obvitix.narin.app.NarinApplication;
import io.github.obvitix.narin.auth.AuthPayload;
import io.github.obvitix.narin.filter.Filtered;
import io.github.obvitix.narin.http.HttpRequest;
import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.exception.HttpException;
import io.github.obvitix.narin.router.Module;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static io.github.obvitix.narin.TestClient.body;
import static io.github.obvitix.narin.TestClient.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FilterTest {

    static final int FILTERED = 18084;
    static final int BARE = 18085;

    static class FilteredApp extends NarinApplication {
        @Override
        public Module[] modules() { return new Module[] { Module.FILTER, Module.AUTH }; }
        @Override
        public int port() { return FILTERED; }
    }

    static class BareApp extends NarinApplication {
        @Override
        public int port() { return BARE; }
    }

    static class User {
        final String name;
        User(String name) { this.name = name; }
    }

    @Filter
    static class GlobalFilter {
        @Get("/")
        Filtered block(HttpRequest request) {
            // Filtered(true) makes the router answer 403 Forbidden before the endpoint runs.
            if (request.header("X-Block") != null) return new Filtered(true);
            // The endpoint's User parameter is filled from this context value; without X-User it
            // holds a null name.
            request.provideContext(new User(request.header("X-User")));
            return new Filtered(false);
        }

        /**
         * Filters match by prefix, so this path covers /limited/page, and the exception thrown
         * here becomes that request's 400.
         */
        @Get("/limited")
        Filtered limited() throws HttpException {
            throw new HttpException("limited", HttpStatusCode.BAD_REQUEST);
        }
    }

    // Lets a request in when its token names the endpoint's payload
    @Filter
    @AuthHandler(2)
    static class TwoHandler {
        @Get("/")
        Filtered token(HttpRequest request, AuthPayload payload) {
            // getPayload is the endpoint's @Auth payload, put in the context by the router before
            // the handlers run.
            return new Filtered(!("token" + payload.getPayload()).equals(request.header("X-Token")));
        }
    }

    @Filter
    @AuthHandler(4)
    static class FourHandler {
        @Get("/")
        Filtered four(HttpRequest request) {
            return new Filtered(request.header("X-Four") == null);
        }
    }

    @Controller("/")
    static class GuardedController {
        /**
         * Returns nobody when no filter provided a User, as on the bare server.
         */
        @Get("/me") String me(User user) { return user == null ? "nobody" : "hello " + user.name; }
        @Get("/limited/page") String limited() { return "page"; }
        @Auth @Get("/all") String all() { return "all"; }
        @Auth(payload = 2) @Get("/two") String two() { return "two"; }
        @Auth(payload = 8) @Get("/eight") String eight() { return "eight"; }
    }

    @BeforeAll
    static void start() {
        Narin.run(new FilteredApp());
        Narin.run(new BareApp());
    }

    @Test
    void filterStopsOrLetsRequestsThrough() throws Exception {
        assertTrue(get(FILTERED, "/me", "X-Block: 1\r\n").startsWith("HTTP/1.1 403"));
        assertTrue(get(FILTERED, "/me").startsWith("HTTP/1.1 200"));
        assertTrue(get(FILTERED, "/limited/page").startsWith("HTTP/1.1 400"));
    }

    @Test
    void filterHandsItsContextToTheEndpoint() throws Exception {
        assertEquals("hello Ada", body(get(FILTERED, "/me", "X-User: Ada\r\n")));
    }

    @Test
    void authHandlersGuardAuthEndpoints() throws Exception {
        assertEquals("two", body(get(FILTERED, "/two", "X-Token: token2\r\n")));
        // A token for another payload makes TwoHandler return true, which the router answers with
        // 401.
        assertTrue(get(FILTERED, "/two", "X-Token: token-1\r\n").startsWith("HTTP/1.1 401"));

        // The test expects a bare @Auth payload of -1: TwoHandler builds token-1 from it, and -1
        // shares bits with both 2 and 4, so FourHandler runs too and wants X-Four.
        assertEquals("all", body(get(FILTERED, "/all", "X-Token: token-1\r\n", "X-Four: 1\r\n")));
        assertTrue(get(FILTERED, "/all", "X-Token: token-1\r\n").startsWith("HTTP/1.1 401"));

        // 8 shares no bit with 2 or 4, and no handler has value 0, so none runs and zero matches
        // gives 401.
        assertTrue(get(FILTERED, "/eight").startsWith("HTTP/1.1 401"));
    }

    @Test
    void withoutTheModulesNothingRuns() throws Exception {
        // Without the modules no filter or handler runs, so X-Block, /limited and @Auth have no
        // effect.
        assertEquals("nobody", body(get(BARE, "/me", "X-Block: 1\r\n")));
        assertEquals("page", body(get(BARE, "/limited/page")));
        assertEquals("eight", body(get(BARE, "/eight")));
    }
}
