package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify the local tablespace data and index for this table. By default, it
 * takes default tablespace information.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@Documented
public @interface LocalTableSpace {
    // Both elements may be omitted. Per the comment above, whatever is left out comes from the
    // default tablespace.
    String data() default "";

    String index() default "";
}
