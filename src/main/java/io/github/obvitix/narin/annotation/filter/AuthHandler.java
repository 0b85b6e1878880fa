package io.github.obvitix.narin.annotation.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * The filters whith this annotation will
 * be adopted as Authentication handlers:
 * it means that if a certain handler flag
 * is working and the corresponding payload
 * does not respect the request, Narin will
 * send a 401 Unauthorized response.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthHandler {

    /**
     *
     * If not 0, this filter is considered non-global
     * and will be applied only to functions with a
     * matching payload inside the "@Auth" annotation.
     *
     * The inserted payload is a masking mechanism that
     * allows only certain modules/parts of apps to access
     * different resources.
     *
     */
    long value() default 0;

}
