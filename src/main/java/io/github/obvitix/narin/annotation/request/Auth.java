package io.github.obvitix.narin.annotation.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Signalizes that the method requires
 * authentication to be accessed.
 *
 * With the AUTH module, the router provides an
 * {@link io.github.obvitix.narin.auth.AuthPayload} to the request's context and runs the
 * {@link io.github.obvitix.narin.annotation.filter.AuthHandler} filters that apply to it.
 * If at least one of their methods matched the request and none returned shouldFilter true,
 * access is granted, otherwise an unauthorized (401) response is sent by the framework.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Auth {

    /**
     * Type of service-restriction
     * Parameter that will be sent to the handler
     */
    long value() default 0;

    /**
     *
     * IF -1, the required payload will be
     * the list of all payloads (modules).
     * IF > -1, the required payload will be
     * the listed payload, must be power of 2
     *
     */
    long payload() default -1L;

}
