package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * All the child composites must be in the same 'dependanceValuesProperty', and 
 * any composite match the template.
 * The template is stored in the property "dependanceFilterProperty".
 * @see Stepper
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE, ElementType.METHOD})
@Documented
@Inherited
public @interface TemplateName {
	// Required. The annotation may sit on a class or a method, and contextProperty stays empty
	// unless given.
	public String value();
	public String contextProperty() default "";
}
