package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.storage.condition.ApplyToSearchFilter;

/**
 * Defines the search filter
 * 
 * @see ApplyToSearchFilter
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface DefaultSearchGui {

	/**
	 * The search gui implementation
	 */

	Class<? extends ApplyToSearchFilter> value();
}
