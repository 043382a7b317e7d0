/*
 * Runtime annotation for methods that names the java.text.Format subclass used to display a value,
 * and optionally another one for edit mode, whose default is the abstract Format class itself.
 */
package net.sf.elvono.crud.annotations.gui.format;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.Format;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FormatText
{
	/**
	 * for display only mode
	 */
	Class<? extends Format> value();

	/**
	 * Format used in edit mode
	 */
	Class<? extends Format> edit() default Format.class;
}
