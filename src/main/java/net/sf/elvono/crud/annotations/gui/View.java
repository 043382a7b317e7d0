/*
 * Runtime annotation on a parameter or getter that defines a named view. It sets the view's width,
 * column count, parent, layout, order and child presentation attributes.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.components.layout.Layout;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.PARAMETER, ElementType.METHOD })
@Documented
@Inherited
/**
 * Label all the datas with the same view
 * 
 * 
 */
public @interface View {

	// The only member without a default, so every View must be named.
	public String name();

	// Width and multicolumn both default to 1.
	public int  width() default 1;
	
	public int  multicolumn() default 1;

	public PresentationChild.Attributes[] attributes() default {};

	public String parent() default "";
	
	public Layout layout() default Layout.Default;
	
	// -1 by default, outside the range of ordinary positions.
	public int order() default -1;
	
	public boolean isProperty() default false;

}
