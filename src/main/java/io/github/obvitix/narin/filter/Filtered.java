package io.github.obvitix.narin.filter;

/**
 *
 * Return type of filter methods: if
 * shouldFilter is true, the request is
 * stopped before its endpoint runs
 *
 */
public class Filtered {

    /**
     * Only true stops the request. Any other return value from a filter counts as passed.
     */
    private boolean shouldFilter;

    public boolean isShouldFilter() {
        return this.shouldFilter;
    }

    public Filtered(final boolean shouldFilter) {
        this.shouldFilter = shouldFilter;
    }
}
