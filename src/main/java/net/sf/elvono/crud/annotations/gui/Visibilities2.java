/*
 * Deprecated runtime annotation that sets a getter's visibility as a list of V entries. Each entry
 * names the DisplayMode values it covers, along with the filters, view, label and sizing for those
 * modes. One getter can therefore carry its search, view and label settings in a single annotation
 * instead of one Visibilities annotation per mode.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.builder.DisplayMode;

@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD }	)
@Documented
@Inherited
public @interface Visibilities2 {
	
	// Required, with no default, so every use lists its entries; an empty array is still allowed.
	public Visibilities2.V[] value();
	
	
	
	// V has no @Retention, so it keeps the CLASS default and is read at runtime only as an element
	// of value(). Its members merge the shared Visibilities.Visibility filters with per-mode
	// settings such as view, label and size.
	public static @interface V{ 
	
		
		public Visibilities.Status status() default Visibilities.Status.Enable;
		
		/**
		 * Required in every entry; these are the modes the entry's other settings apply to.
		 */
		public DisplayMode[] value();
		@Deprecated
		public String[] hiddenInCategories() default {};
		@Deprecated
		public Class[] hiddenInClasses() default {};
		@Deprecated
		public String[] visibleInCategories() default {};
		
		/**
		 * Like the other Class arrays here, these use the raw Class type rather than Class<?>.
		 */
		public Class[] exceptInClasses() default {};
		public Class[] onlyInClasses() default {};
		public boolean exceptInAdminMode() default false;
		public boolean onlyInAdminMode() default false;
		public String[] exceptInCategories() default {};
		public String[] onlyInCategories() default {};
		
		public String[] useChildCategories() default {};
		
		public String view() default "";
		
		public Label[] label() default {};

		
		public boolean zoomOnTooltip() default false;
		
		/**
		 * Even for a master/slave pattern the attribute is collected in the view, 
		 */
		public String[] displayOnlyAttributes() default {};
		
		public boolean visibleIfEmpty() default false;
		
		/**
		 * All four sizing values default to 0.
		 */
		public int rows() default 0;
		public int columns() default 0;
		public int widthEm() default 0;
		public int heightEm() default 0;
		
		
		public boolean groupBy() default false;
		/**
		 * Named groupBySort, while the annotations in Visibilities name the same kind of flag
		 * groupSort.
		 */
		public boolean groupBySort() default true;

	}
}
