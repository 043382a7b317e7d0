/*
 * Runtime method annotation recording the physical column behind a method: its required type, a
 * primary key flag and optional measure and link names.
 */
package net.sf.elvono.crud.annotations.cube;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the physical column behind a method.<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
@Inherited
public @interface PhysicalColumn {

    /**
     * Defines the column type.
     */
    String type();

    boolean primaryKey() default false;

    String measureName() default "";

    String linkName() default "";
}
