package io.github.obvitix.narin.app;

import io.github.obvitix.narin.http.server.HttpServer;
import io.github.obvitix.narin.router.Router;

import java.util.Arrays;

/**
 * Static holder for the running application, router and server; calling run again replaces all
 * three.
 */
public class Narin {

    private static NarinApplication application;
    private static Router           router;
    private static HttpServer       httpServer;

    /**
     *
     * @param appToRun The application instance to be run
     */
    public static void run(NarinApplication appToRun) {

        // Assigning application
        application = appToRun;

        // Create router
        router = new Router(application.getClass());

        // Enable modules on router
        Arrays.stream(application.modules())
                    .forEach(module -> router.enableModule(module));

        // Creating HTTP server
        httpServer = new HttpServer(application.port(), application.threadPoolSize(), router);

        // Starting HTTP server
        httpServer.start();
    }

    /**
     * Returns null until run has been called.
     */
    public static NarinApplication getApplication() {
        return application;
    }

    /**
     * Returns null until run has been called.
     */
    public static Router getRouter() {
        return router;
    }

    /**
     * Returns null until run has been called.
     */
    public static HttpServer getHttpServer() {
        return httpServer;
    }

}
