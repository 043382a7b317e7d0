package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Implements pagination on a list
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface AutoPagination {

    /**
     * Default page size for this list
     */
    int itemPerPage() default 20;

    /**
     * False is default: page buttons are used for navigation; true means infinite scroll<br>
     */
    boolean scrollBrowse() default false;

    /**
     * Define the minimum data refresh delay
     */
    int delay() default 20;
}
