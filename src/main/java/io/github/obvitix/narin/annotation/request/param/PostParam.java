package io.github.obvitix.narin.annotation.request.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a POST parameter's value to the annotated parameter, with the same name and required
 * options as GetParam.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface PostParam {

    /**
     * Name of the bound parameter
     */
    String name() default "";

    /**
     * If parameter is required or
     * not to successfully call the
     * method
     */
    boolean required() default true;

}
