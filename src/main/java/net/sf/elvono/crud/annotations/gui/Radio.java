/*
 * Runtime annotation on a getter that asks for radio-button rendering, with a status, a view name
 * and layout options.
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
public @interface Radio{
	
	
	public Visibilities.Status status() default Visibilities.Status.Enable;

	public String view() default "";
	// Annotation members cannot be null, so the implied Size is marked with status Default. A Size
	// written out by hand defaults to Enable instead, which lets readers tell the two apart.
	public Size size() default @Size(status=Visibilities.Status.Default);
	public boolean inline() default false;
	public boolean center() default false;
	// Defaults to 0, like the numeric members of Size.
	public int forceWidthInLine() default 0;
	
	
	
}
