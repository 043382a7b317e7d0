/*
 * Runtime-retained, documented annotation for types holding one required string value, readable
 * through reflection at run time; it has the same shape as Description.
 */
package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
public @interface ShortCut {

    /**
     * 
     * Shortcut to be inserted in data-model
     * 
     * @return
     */
    String value();
}
