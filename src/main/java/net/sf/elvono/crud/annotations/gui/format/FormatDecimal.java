/*
 * Runtime annotation for getter methods that carries a decimal format pattern for display, plus an
 * optional separate pattern for edit mode that defaults to the empty string.
 */
package net.sf.elvono.crud.annotations.gui.format;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FormatDecimal
{
	/**
	 * for display only mode
	 */
	String value();

	/**
	 * Format used in edit mode
	 */
	String edit() default "";
}
