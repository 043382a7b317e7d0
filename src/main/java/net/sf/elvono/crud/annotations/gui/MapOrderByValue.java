package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link MapOrderByValue} annotation {@link RetentionPolicy#RUNTIME} {@link ElementType#METHOD} {@link Documented} {@link Inherited}<br>
 * Orders the entries of a map by their values<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface MapOrderByValue {
}
