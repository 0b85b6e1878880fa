package io.github.obvitix.narin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers the class as a
 * controller to the router system
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Controller {

    /**
     * Base path for the controller
     * methods (i.e.  /api)
     */
    String value();

    /**
     * If true, CORS will be enabled
     * by default for this controller.
     */
    boolean cors() default false;

}
