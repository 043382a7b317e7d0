/*
 * Runtime annotation on a getter that controls zoom on its value. Zoom is on in list, view and
 * selection by default, and direct editing is off. It also carries a child category and a status.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
/**
 * Force the zoom inside the list
 *
 */
public @interface Zoom {	
	
	
	// The first three flags default to true and editDirectly to false, so a bare @Zoom zooms
	// everywhere without editing directly.
	public boolean inList() default true; 
	public boolean inView() default true; 
	public boolean onSelection() default true; 
	public boolean editDirectly() default false; 
	
	// Empty by default, as with the other useChildCategory members.
	public String useChildCategory() default "";
	public Visibilities.Status status() default  Visibilities.Status.Enable;
}
