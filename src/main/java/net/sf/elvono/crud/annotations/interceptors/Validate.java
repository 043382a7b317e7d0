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
 * Classic validation method for current struct instance.
 * Method expected the following signature :<br>
 * <pre>
 *  public void validate(final List result) {
 *     ...
 *  }
 * </pre>
 * References on all ValidationMessage related to this property should be added to the given list.<p>
 * 
 * Validation method is called in the order they are declared. Validation methods order declaration
 * can be changed with metaprogrammming or by declaring a validation method at each hierarchy level. 
 * 
 * **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
@Inherited
public @interface Validate {

	// Display modes in which this validation applies; by default EDITION, SEARCH and LIST. Remove
	// modes here to keep the method from running in them.
	public DisplayMode[] modes() default {DisplayMode.EDITION,DisplayMode.SEARCH,DisplayMode.LIST};
}
