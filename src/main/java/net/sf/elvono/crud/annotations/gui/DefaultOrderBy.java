package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The default order of the lists of this type<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@Documented
@Inherited
public @interface DefaultOrderBy {

    /**
     * The order by clauses<br>
     */
    String[] value();

    /**
     * In some case, you need to provide the joins to validate
     */
    String[] join() default {};
}
