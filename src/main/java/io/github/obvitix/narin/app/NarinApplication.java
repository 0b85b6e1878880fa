package io.github.obvitix.narin.app;

import io.github.obvitix.narin.router.Module;

/**
 *
 * NarinApplication is the
 * configuration class: everything
 * about the app's settings
 * is here.
 * To create a new Narin app,
 * you must extend this class.
 *
 */

public class NarinApplication {

    /**
     * @return array of modules
     * used by the router to
     * tell if a specific
     * annotation should be parsed
     */
    public Module[] modules() { return new Module[] { }; }

    /**
     * @return HTTP port that will
     * be bound to the socket
     */
    public int port() { return 8080; }

    /**
     * @return threadPool size  that
     * will be assigned to the socket
     * for clients handling
     */
    public int threadPoolSize() { return 16; }

}
