/*
 * Runtime method annotation naming the Default implementation class that supplies a field's
 * initial value in the edition gui.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
@Inherited
public @interface DefaultEditValue {

	/**
	 * The class providing the default value for edition<br>
	 */
	Class<? extends Default> value();

}
