package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a named script for a method; each name in vars is exported as a top level variable to
 * the code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface ActionScript {

    /**
     * The script name used in layout
     */
    String name();

    /**
     * The script code
     */
    String code();

    /**
     * The top level variables to export and use in the code
     */
    String[] vars();

}
