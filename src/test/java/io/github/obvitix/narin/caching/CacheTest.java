/*
 * Checks the CACHE module: a cacheable endpoint's response is reused until it expires, keyed by
 * endpoint, path and query params, and is rebuilt every time when the module is off.
 */
package io.github.obvitix.narin.caching;

import io.github.obvitix.narin.annotation.Controller;
import io.github.obvitix.narin.annotation.request.Cacheable;
import io.github.obvitix.narin.annotation.request.method.Get;
import io.github.obvitix.narin.app.Narin;
import io.github.obvitix.narin.app.NarinApplication;
import io.github.obvitix.narin.router.Module;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static io.github.obvitix.narin.TestClient.body;
import static io.github.obvitix.narin.TestClient.get;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CacheTest {

    static class CachedApp extends NarinApplication {
        @Override
        public Module[] modules() { return new Module[] { Module.CACHE }; }
        @Override
        public int port() { return 18082; }
    }

    static class PlainApp extends NarinApplication {
        @Override
        public int port() { return 18083; }
    }

    @Controller("/")
    static class CounterController {
        /**
         * Each call that reaches the method bumps the counter, so the body shows whether a
         * response came from the cache.
         */
        private final AtomicInteger counter = new AtomicInteger();

        /**
         * The test treats 1000 as milliseconds: sleeping 1100 ms outlives the entry.
         */
        @Cacheable(1000)
        @Get("/count/:id")
        String count() { return String.valueOf(counter.incrementAndGet()); }
    }

    @Test
    void cacheableResponseIsKeptForItsTime() throws Exception {
        Narin.run(new CachedApp());
        assertEquals("1", body(get(18082, "/count/a")));
        assertEquals("1", body(get(18082, "/count/a")));
        // A new query param makes a new cache key, and so does the other path below.
        assertEquals("2", body(get(18082, "/count/a?page=2")));
        assertEquals("3", body(get(18082, "/count/b")));

        Thread.sleep(1100);
        // The expired entry is rebuilt and kept again, so the next call repeats 4.
        assertEquals("4", body(get(18082, "/count/a")));
        assertEquals("4", body(get(18082, "/count/a")));
    }

    @Test
    void withoutTheModuleTheMethodRunsEveryTime() throws Exception {
        Narin.run(new PlainApp());
        assertEquals("1", body(get(18083, "/count/a")));
        assertEquals("2", body(get(18083, "/count/a")));
    }
}
