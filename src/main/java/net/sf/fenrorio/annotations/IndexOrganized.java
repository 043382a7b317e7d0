package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker with no elements: its presence on the type is the whole signal.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
/**
 * This table will be index organized instead of heap table
 * 
 */
public @interface IndexOrganized {
}
