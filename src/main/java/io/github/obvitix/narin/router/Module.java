package io.github.obvitix.narin.router;

/**
 *
 * Optional modules of the router,
 * enabled by NarinApplication.modules()
 *
 */
public enum Module {

    /**
     * Each module is off unless enabled. Router skips its step entirely while it is off.
     */
    AUTH,
    CACHE,
    FILTER

}
