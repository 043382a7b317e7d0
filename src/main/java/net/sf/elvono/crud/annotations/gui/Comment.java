package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link Comment} annotation {@link RetentionPolicy#RUNTIME} {@link ElementType#TYPE} {@link ElementType#METHOD} {@link Documented} {@link Inherited}<br>
 * Adds a line with a specific text under a field (in every mode except lists); see {@link EditComment} for the edition only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE, ElementType.METHOD })
@Documented
@Inherited
public @interface Comment {
    /**
     * The comment text
     */
    String value();
}
