/*
 * Runtime annotation on a getter that configures a stepped selection. Its dependance members are
 * named after the clauses of a query and filter the choices, and other members set search, zoom,
 * presentation and combo display. Every string member defaults to empty and every array member to
 * an empty array.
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
public @interface Stepper {
	
	public enum Position {
		TITLE,INLINE
	}

	// Together with the members below it, each holds one clause of the query. Joins, ordering keys
	// and parameters are arrays, so several can be listed.
	public String dependanceSelect() default "";

	public String dependanceFrom() default "";

	public String[] dependanceJoin() default {};

	public String dependanceWhere() default "";

	public String dependanceGroupBy() default "";

	public String dependanceHaving() default "";

	public String[] dependanceOrderBy() default {};

	public String[] dependanceParameters() default {};

	
	public String[] orderBy() default {};

	// These three property names are matched by name; TemplateName refers to the values and filter
	// ones by these names.
	public String dependanceValuesProperty() default "";

	public String dependanceFilterProperty() default "";

	public String dependanceHintsProperty() default "";
	

	/**
	 * In addition to the step, display all the element
	 */
	public boolean displayAll() default false;
	
	public boolean showSearch() default true;
	
	public boolean startInSearchMode() default true;
	
	public boolean noZoom() default false;
	
	
	// Reuses PresentationChild.Attributes, so the same constants apply as on a child.
	public PresentationChild.Attributes[] presentation() default {};
	
	public Choice.Display  display() default Choice.Display.DEFAULT;
	// Set to 1000 by default.
	public int maxValueForCombo() default 1000;
	
	public String allowEntryBy() default "";



}
