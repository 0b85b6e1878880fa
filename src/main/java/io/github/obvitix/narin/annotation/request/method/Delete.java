/*
 * Runtime method annotation giving the path of a DELETE request, defaulting to "/".
 */
package io.github.obvitix.narin.annotation.request.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Delete {

    String value() default "/";

}
