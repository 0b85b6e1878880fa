package io.github.obvitix.narin.annotation.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * Defines a class as Filters.
 * The class' methods must
 * respect the same principles
 * as controller ones to be correctly
 * interpreted (such as @Get or @GetParam),
 * but must also have the {@link io.github.obvitix.narin.filter.Filtered} return type
 * in order to set the shouldFilter boolean.
 *
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Filter {
}
