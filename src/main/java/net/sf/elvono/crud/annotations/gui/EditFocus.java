package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link EditFocus} annotation {@link RetentionPolicy#RUNTIME} {@link ElementType#METHOD} {@link Documented} {@link Inherited}<br>
 * Use when in edition mode, set the top focus to the field
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface EditFocus {

}
