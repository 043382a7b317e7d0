package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link EditComment} annotation {@link RetentionPolicy#RUNTIME} {@link ElementType#METHOD} {@link Documented} {@link Inherited}<br>
 * The EditComment object is used for add a line with a specific text in an object
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface EditComment {
    /**
     * The comment text
     */
    String value();
}
