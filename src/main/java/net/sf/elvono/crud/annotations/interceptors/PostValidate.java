package net.sf.elvono.crud.annotations.interceptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.builder.DisplayMode;

/**
 * STATIC INTERCEPTOR
 * 
 * Post validation method for current struct instance.
 * Method is expected to have the following signature :<br>
 * <pre>
 *  public void postValidate(final List result) {
 *     ...
 *  }
 * </pre>
 * There is no else parameter sent to the method.
 * 
 * WARNING : Post validate method is always called <b> at the end </b> of validation process.
 * Modes list parameter ar NEVER considered.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
@Inherited
public @interface PostValidate {


	// Defaults to no modes, unlike Validate and ValidateGUI, which default to EDITION, SEARCH and
	// LIST.
	public DisplayMode[] value() default {};
}
