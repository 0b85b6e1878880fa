/*
 * A sample controller whose three endpoints show an optional query param, a path variable, and
 * form params answered as JSON.
 */
package example;

import io.github.obvitix.narin.annotation.Controller;
import io.github.obvitix.narin.annotation.request.method.Get;
import io.github.obvitix.narin.annotation.request.method.Post;
import io.github.obvitix.narin.annotation.request.param.GetParam;
import io.github.obvitix.narin.annotation.request.param.PathVariable;
import io.github.obvitix.narin.annotation.request.param.PostParam;

import org.json.JSONObject;

/**
 * The prefix joins each endpoint path, giving /api/hello, /api/users/:id and /api/sum; cors adds
 * the allow-origin header.
 */
@Controller(value = "/api", cors = true)
public class ExampleController {

    @Get("/hello")
    public String hello(@GetParam(required = false) String name) {
        // A missing name param arrives as null.
        return "Hello, " + (name == null ? "world" : name) + "!";
    }

    @Get("/users/:id")
    public JSONObject user(@PathVariable String id, String ip) {
        return new JSONObject().put("id", id).put("ip", ip);
    }

    @Post("/sum")
    public JSONObject sum(@PostParam int a, @PostParam int b) {
        return new JSONObject().put("sum", a + b);
    }

}
