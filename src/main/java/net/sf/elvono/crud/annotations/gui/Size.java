/*
 * Runtime annotation on a getter that holds sizing hints: an open int array, a maximum length, and
 * a width and height in em units.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD})
@Documented
@Inherited
public @interface Size{
	
	// Defaults to an empty array; the zeros below act as unset values.
	public int[] value() default {};
	public int maxLenght() default 0;
	public int widthEm() default 0;
	public int heightEm() default 0;
	// Enable when written out by hand; the nested defaults elsewhere set Default instead.
	public Visibilities.Status status() default Visibilities.Status.Enable;

}
