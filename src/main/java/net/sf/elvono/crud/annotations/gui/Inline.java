package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.builder.DisplayMode;

/**
 * Defines the settings of inline fields.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
@Inherited
public @interface Inline {

	/**
	 * The child category used to display the object
	 */
	String useChildCategory() default "";

	/**
	 * Allow added object to be viewed in view tab
	 */
	boolean inView() default true;

	/**
	 * Allow added object to be edited in edit tab
	 */
	boolean inEdit() default false;

	/**
	 * Allow added object to be edited without button
	 */
	boolean editDirectly() default false;

	/**
	 * In case of direct edition allows to keep the zoom button<br>
	 */
	boolean allowEditDirectlyWithButton() default false;

	/**
	 * Number of columns of the edit fields layout
	 */
	int multicolumn() default 1;

	/**
	 * The list view mode, default to 'LIST'
	 */
	DisplayMode listViewMode() default DisplayMode.LIST;

	/**
	 * The list edit mode, default to 'EDITABLE_LIST'
	 */
	DisplayMode listEditMode() default DisplayMode.EDITABLE_LIST;
}
