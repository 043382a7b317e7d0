package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link Index} annotation {@link RetentionPolicy#RUNTIME} {@link ElementType#METHOD} {@link Documented} {@link Inherited}<br>
 * Annotated method will be part of a search index. Currently not implemented.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface Index {

    /**
     * Return the index Name. Currently not in use
     */
    String name() default "";

}
