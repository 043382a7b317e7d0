/*
 * Runtime-retained field annotation naming an index on that field.
 */
package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
@Documented
/**
 * 
 * A specific index on this field
 */
public @interface Indexed {

    /**
     * Required, so every use names the index.
     */
    String name();

    /**
     * Optional; omitting it gives the declared default.
     */
    String type() default "";
}
