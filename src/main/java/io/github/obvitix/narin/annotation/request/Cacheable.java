package io.github.obvitix.narin.annotation.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The response will be cached for
 * a certain time, so the code
 * won't be executed end every
 * function's invocation.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cacheable {

    // Duration of the cache, in milliseconds
    long value() default 2000L;

}
