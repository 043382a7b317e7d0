package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Disable specified actions
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface Disable {
    /**
     * Disable add action
     */
    boolean add() default false;

    /**
     * Disable remove action
     */
    boolean remove() default false;

    /**
     * Disable edit action
     */
    boolean edit() default false;

}
