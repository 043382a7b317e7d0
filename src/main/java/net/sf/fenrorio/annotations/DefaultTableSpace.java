package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Default Tablespace data and index for every tables in the storage except
 * those with local tablespace information.
 * 
 * By default, there is no defult tablespace.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@Documented
public @interface DefaultTableSpace {
    // Neither element has a default, so data and index must both be given whenever this annotation
    // is used.
    String data();

    String index();
}
