/*
 * Runs one server with no modules and checks routing end to end through raw sockets. It covers
 * method and path matching, and the binding of query, form, body, path and context params. It also
 * covers how return values and exceptions become responses, CORS headers, malformed requests and
 * HttpRequest.send.
 */
package io.github.obvitix.narin.routing;

import io.github.obvitix.narin.annotation.Controller;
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
import io.github.obvitix.narin.app.Narin;
import io.github.obvitix.narin.app.NarinApplication;
import io.github.obvitix.narin.http.HttpHeader;
import io.github.obvitix.narin.http.HttpPath;
import io.github.obvitix.narin.http.HttpRequest;
import io.github.obvitix.narin.http.HttpRequestMethod;
import io.github.obvitix.narin.http.HttpResponse;
import io.github.obvitix.narin.http.HttpVersion;
import io.github.obvitix.narin.router.exception.UnauthorizedException;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static io.github.obvitix.narin.TestClient.body;
import static io.github.obvitix.narin.TestClient.get;
import static io.github.obvitix.narin.TestClient.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoutingTest {

    static final int PORT = 18081;

    static class App extends NarinApplication {
        @Override
        public int port() { return PORT; }
    }

    /**
     * Bound from a JSON body and turned into JSON by its field, as the tests below expect.
     */
    static class Item {
        String name;
        Item(String name) { this.name = name; }
    }

    /**
     * The trailing slash is trimmed before joining, so the paths become /api/m and so on, not
     * /api//m.
     */
    @Controller("/api/")
    static class ApiController {
        @Get("/m") String get() { return "GET"; }
        @Head("/m") String head() { return "HEAD"; }
        @Post("/m") String post() { return "POST"; }
        @Put("/m") String put() { return "PUT"; }
        @Delete("/m") String delete() { return "DELETE"; }
        @Connect("/m") String connect() { return "CONNECT"; }
        @Options("/m") String options() { return "OPTIONS"; }
        @Trace("/m") String trace() { return "TRACE"; }
        @Patch("/m") String patch() { return "PATCH"; }

        /**
         * The test expects this endpoint at /api/named, its method's name, when the path is empty.
         */
        @Get("") String named() { return "named"; }
        @Get("/users/:id/posts") String posts(@PathVariable int id) { return "posts of " + id; }

        @Get("/query")
        JSONObject query(@GetParam(name = "n") int number, @GetParam(required = false) String word, @GetParam UUID id) {
            return new JSONObject().put("n", number + 1).put("word", word == null ? "none" : word).put("id", id.toString());
        }
        @Get("/required") String required(@GetParam String a, @GetParam String b) { return a + b; }
        @Post("/form") String form(@PostParam String name) { return "form " + name; }
        @Post("/body") String body(@Body Item item) { return "body " + item.name; }
        @Get("/context")
        String context(HttpRequest request, HttpResponse response, String ip, InetAddress address) {
            response.header("X-Seen", request.header("X-Test"));
            return ip + " " + address.getHostAddress();
        }
    }

    @Controller(value = "/out", cors = true)
    static class OutController {
        @Get("/string") String string() { return "text"; }
        @Get("/bytes") byte[] bytes() { return new byte[] {'b', 'y'}; }
        @Get("/json") JSONObject json() { return new JSONObject().put("a", 1); }
        @Get("/list") List<Item> list() { return new ArrayList<>(List.of(new Item("x"), new Item("y"))); }
        /**
         * Arrays.asList allows the null element, which List.of would reject.
         */
        @Get("/values") List<Object> values() { return Arrays.asList("a", 1, null); }
        @Get("/object") Item object() { return new Item("z"); }
        @Get("/null") String nothing() { return null; }
        @Get("/http-error") String httpError() throws UnauthorizedException { throw new UnauthorizedException("no"); }
        @Get("/error") String error() { throw new IllegalStateException("broken"); }
    }

    @Controller("/cors")
    static class CorsController {
        @Get("/own") @Cors HttpResponse own() { return new HttpResponse("own").header("X-Own", "1"); }
        @Get("/off") String off() { return "off"; }
    }

    /**
     * One server serves all tests of the class and is started once.
     */
    @BeforeAll
    static void start() {
        Narin.run(new App());
    }

    @Test
    void startServesOnTheAppPort() throws Exception {
        assertTrue(get(PORT, "/api/m").startsWith("HTTP/1.1 200"));
    }

    @Test
    void routesEveryMethodAndPath() throws Exception {
        // Every request method needs an endpoint on /api/m; HEAD gets its body too, since the
        // response always writes one.
        for (HttpRequestMethod method: HttpRequestMethod.values()) {
            String response = send(PORT, method + " /api/m HTTP/1.1\r\n\r\n");
            assertEquals(method.toString(), body(response));
        }
        assertEquals("named", body(get(PORT, "/api/named")));
        assertEquals("posts of 7", body(get(PORT, "/api/users/7/posts")));

        // The endpoint path must have as many parts as the request's, so a shorter or longer path
        // is 404 even when its prefix matches.
        assertTrue(get(PORT, "/api/users/7").startsWith("HTTP/1.1 404"));
        assertTrue(get(PORT, "/api/users/7/posts/8").startsWith("HTTP/1.1 404"));
        // The path matches but the method differs, which is still 404, not a method error.
        String wrongMethod = send(PORT, "POST /api/named HTTP/1.1\r\n\r\n");
        assertTrue(wrongMethod.startsWith("HTTP/1.1 404"));
        assertEquals("NOT_FOUND", new JSONObject(body(wrongMethod)).getJSONObject("error").getString("type"));
    }

    @Test
    void bindsParameters() throws Exception {
        String id = UUID.randomUUID().toString();
        // n=41 arrives as the int 41 and comes back as 42; the UUID is parsed from its text form.
        JSONObject query = new JSONObject(body(get(PORT, "/api/query?n=41&id=" + id)));
        assertEquals(42, query.getInt("n"));
        assertEquals("none", query.getString("word"));
        assertEquals(id, query.getString("id"));

        String form = "name=Ada+L";
        // '+' decodes to a space; Content-Length uses the string length, which equals the byte
        // count only because the form is ASCII.
        assertEquals("form Ada L", body(send(PORT, "POST /api/form HTTP/1.1\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form)));
        String json = "{\"name\":\"Bob\"}";
        // No Content-Type is sent, yet @Body still maps the JSON onto Item.
        assertEquals("body Bob", body(send(PORT, "POST /api/body HTTP/1.1\r\nContent-Length: " + json.length() + "\r\n\r\n" + json)));

        // An empty a= counts as present, and b keeps every '=' after the first, so a + b is x==.
        assertEquals("x==", body(get(PORT, "/api/required?a=&b=x==")));

        // The header value itself holds a colon, which must survive header parsing.
        String context = get(PORT, "/api/context", "X-Test: seen: yes\r\n");
        assertTrue(context.contains("X-Seen: seen: yes\r\n"));
        assertEquals("127.0.0.1 127.0.0.1", body(context));
    }

    @Test
    void missingParamsAnswer428AndInvalidOnes400() throws Exception {
        String missing = get(PORT, "/api/required");
        assertTrue(missing.startsWith("HTTP/1.1 428"));
        // Each missing required param is listed in error.missingParameters: a and b here.
        assertEquals(2, new JSONObject(body(missing)).getJSONObject("error").getJSONArray("missingParameters").length());

        // A value that can't be parsed to its type, int or UUID, gives 400 rather than 428.
        assertTrue(get(PORT, "/api/query?n=many&id=" + UUID.randomUUID()).startsWith("HTTP/1.1 400"));
        assertTrue(get(PORT, "/api/query?n=1&id=bad").startsWith("HTTP/1.1 400"));
    }

    @Test
    void turnsReturnValuesIntoResponses() throws Exception {
        assertEquals("text", body(get(PORT, "/out/string")));
        assertEquals("by", body(get(PORT, "/out/bytes")));
        String json = get(PORT, "/out/json");
        assertTrue(json.contains("Content-Type: application/json"));
        assertEquals(1, new JSONObject(body(json)).getInt("a"));
        // A list of objects becomes a JSON array of their fields; a mixed list keeps its null.
        assertEquals("[{\"name\":\"x\"},{\"name\":\"y\"}]", body(get(PORT, "/out/list")));
        assertEquals("[\"a\",1,null]", body(get(PORT, "/out/values")));
        assertEquals("{\"name\":\"z\"}", body(get(PORT, "/out/object")));

        // A null return is answered 204 No Content; an HttpException keeps its status, and any
        // other exception becomes 500.
        assertTrue(get(PORT, "/out/null").startsWith("HTTP/1.1 204"));
        assertTrue(get(PORT, "/out/http-error").startsWith("HTTP/1.1 401"));
        assertTrue(get(PORT, "/out/error").startsWith("HTTP/1.1 500"));
    }

    @Test
    void corsAddsTheAllowOriginHeader() throws Exception {
        // cors = true on the controller covers all its endpoints; @Cors on one method also adds
        // the header to a response the method built itself.
        assertTrue(get(PORT, "/out/string").contains("Access-Control-Allow-Origin: *"));
        String own = get(PORT, "/cors/own");
        assertTrue(own.contains("X-Own: 1"));
        assertTrue(own.contains("Access-Control-Allow-Origin: *"));
        assertFalse(get(PORT, "/cors/off").contains("Access-Control-Allow-Origin"));
    }

    @Test
    void malformedRequestsAnswer400() throws Exception {
        // Each of these fails while the request is read, before routing: a header line with no
        // colon, a query param with no '=', and an unknown method.
        assertTrue(get(PORT, "/api/m", "Broken\r\n").startsWith("HTTP/1.1 400"));
        assertTrue(get(PORT, "/api/query?n").startsWith("HTTP/1.1 400"));
        assertTrue(send(PORT, "FETCH /api/m HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 400"));
    }

    @Test
    void httpRequestSendIsAnswered() throws Exception {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequestMethod.GET);
        request.setPath(new HttpPath("/api/users/9/posts"));
        request.setVersion(new HttpVersion("HTTP/1.1"));
        request.setHeaders(new ArrayList<>(List.of(new HttpHeader("Host", "localhost"))));
        request.setBody(new byte[0]);

        // The request built in memory is serialized to bytes first, then written to a live socket,
        // and must route like a raw one.
        try (Socket socket = new Socket("localhost", PORT)) {
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            request.send(written);
            socket.getOutputStream().write(written.toByteArray());
            assertEquals("posts of 9", body(new String(socket.getInputStream().readAllBytes())));
        }

        ByteArrayOutputStream root = new ByteArrayOutputStream();
        request.setPath(new HttpPath("/"));
        request.send(root);
        // An empty body adds no Content-Length header, and the request ends at the blank line.
        assertEquals("GET / HTTP/1.1\r\nHost: localhost\r\n\r\n", root.toString());
    }
}
