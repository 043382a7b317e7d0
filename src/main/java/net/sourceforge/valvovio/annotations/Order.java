/*
 * Runtime annotation on fields or methods giving a property's display position; ModelExtractor
 * uses value as the property order, and a type can replace it through OrderOverides.
 */
package net.sourceforge.valvovio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define attribute order
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@Documented
@Inherited
public @interface Order {

    public int value();

    public int x() default 0;
    public int width() default 1;
    public int height() default 1;
}
