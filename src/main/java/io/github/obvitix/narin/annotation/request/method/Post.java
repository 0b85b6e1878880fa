package io.github.obvitix.narin.annotation.request.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to declare a HTTP method's path
 *
 * Declare the path of a simple POST request
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Post {

    /**
     * The method's path
     */
    String value() default "/";

}
