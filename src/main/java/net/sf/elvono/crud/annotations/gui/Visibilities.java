/*
 * Groups, in one final class, the runtime annotations that place a getter in each display mode:
 * label, select, search, edit, editable list, list and view. It also holds the hiding, read-only
 * and inline-column settings. In the older annotations, category and class filters are plain
 * arrays. The six types ending in 2 instead bundle those filters into a nested Visibility value
 * and name the DisplayMode values they cover through modes(). Most types carry a Status that
 * defaults to Enable.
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

/**
 * Each member is a static nested type, so users write names such as Visibilities.InView or
 * Visibilities.Status.
 */
public final class Visibilities {

	/**
	 * The filter block shared by the six 2 variants through value(). Inside this class the simple
	 * name Visibility means this nested annotation, not the top-level Visibility interface in the
	 * same package.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface Visibility { 
		@Deprecated
		public String[] hiddenInCategories() default {};
		@Deprecated
		public Class<?>[] hiddenInClasses() default {};
		@Deprecated
		public String[] visibleInCategories() default {};
		
		// The class filters and the category filters come as exceptIn/onlyIn pairs, each
		// defaulting to empty.
		public Class<?>[] exceptInClasses() default {};
		public Class<?>[] onlyInClasses() default {};
		// Both admin-mode flags default to false, and nothing here stops a use from setting both.
		public boolean exceptInAdminMode() default false;
		public boolean onlyInAdminMode() default false;
		public String[] exceptInCategories() default {};
		public String[] onlyInCategories() default {};
	}
	
	/**
	 * In this file, Default appears only as the status of the nested Size defaults. That marks an
	 * implied Size, unlike one written out, whose status is Enable.
	 */
	public static enum Status {

		Enable, Disable, Default
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface Uneditable {
		
		// Both members take defaults, so a bare @Uneditable gives Enable with no admin-mode
		// exemption.
		public Status status() default Status.Enable;
		public boolean exceptInAdminMode() default false;
		
	}


	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface Hidden {

		/**
		 * <code>true</code> if the field is not hidden in the view
		 */
		public boolean onlyInView() default true;

		/**
		 * <code>true</code> if the field is not hidden in the edition
		 */
		public boolean onlyInEdition() default true;

		// The categories and classes in which the getter is hidden; exceptInCategories lists
		// categories excluded from hiding.
		public String[] hiddenInCategories() default {};
		
		public Class<?>[] hiddenInClasses() default {};

		public String[] exceptInCategories() default {};

		public Status status() default Status.Enable;
		
		// Off by default; when true, admin mode is added to the places where the getter is hidden.
		public boolean hiddenInAdminMode() default false;

	}
	
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface Hidden2 { 
		// Kept only as deprecated members; the modes() array below lists the modes.
		@Deprecated
		public boolean onlyInView() default true;
		@Deprecated
		public boolean onlyInEdition() default true;

		
		public Status status() default Status.Enable;

		public Visibility value() default @Visibility;
		// Covers three modes by default: EDITION, VIEW and HEADER_VIEW.
		public DisplayMode[] modes() default {DisplayMode.EDITION,DisplayMode.VIEW,DisplayMode.HEADER_VIEW};
		
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InLabel { 

		// Category lists for label display; both default to empty.
		public String[] hiddenInCategories() default {};
		public String[] visibleInCategories() default {};
		public Status status() default Status.Enable;

	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InLabel2{ 
		
		public Status status() default Status.Enable;
		public Visibility value() default @Visibility;

		// Covers only UNEDITABLE_LABEL by default.
		public DisplayMode[] modes() default {DisplayMode.UNEDITABLE_LABEL};
		
	}
	
	/**
	 * Declares no members, so only its presence on a getter is read.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InComment { 

		

	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InTitle { 

		// False by default.
		public boolean replaceDefault() default false;

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InSelect { 

		public String[] hiddenInCategories() default {};

		public String[] visibleInCategories() default {};
		
		public Status status() default Status.Enable;
		// Grouping is off by default, but groupSort defaults to true for when it is turned on.
		public boolean groupBy() default false;
		public boolean groupSort() default true;

	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InSelect2 { 

		
		
		public boolean groupBy() default false;
		public boolean groupSort() default true;

		public Status status() default Status.Enable;

		
		public Visibility value() default @Visibility;
		// Covers only EDITABLE_LABEL by default.
		public DisplayMode[] modes() default {DisplayMode.EDITABLE_LABEL};

	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	/**
     * Determines if a cchild is avalaible for the criteria search
     */
	public static @interface InSearch { 
		public String[] hiddenInCategories() default {};
		public String view() default "";
		public Status status() default Status.Enable;
		public Class<?>[] hiddenInClasses() default {};
		// False by default; useChildCategory below is empty by default.
		public boolean readOnly() default false;
		public String useChildCategory() default "";

	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InSearch2 { 
		
		
		/**
		 * "" = principal view
		 */
		public String view() default "";
		public Status status() default Status.Enable;
		

		
		public Visibility value() default @Visibility;
		// Covers only SEARCH by default, and the view default of "" is the principal view.
		public DisplayMode[] modes() default {DisplayMode.SEARCH};

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InEdit { 
		// Like the same member in the list and view annotations, it defaults to false.
		public boolean zoomOnTooltip() default false;
		public String useChildCategory() default "";
		/**
		 * Even for a master/slave pattern the attribute is collected in the view, 
		 */
		public String[] displayOnlyAttributes() default {};

		/**
		 * "" = principal view
		 */
		public String view() default "";
		public Status status() default Status.Enable;
		public boolean visibleIfEmpty() default false;
		// Both emptiness flags default to false and are independent, so a use can set either one,
		// both or neither.
		public boolean hiddenIfEmpty() default false;
		// Nested Size with status Default, as in every size() default in this class.
		public Size size() default @Size(status=Status.Default);

	}


	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InEditableList { 
		public String useChildCategory() default "";
		public String[] displayOnlyAttributes() default {};
		public String[] hiddenInCategories() default {};
		public Class<?>[] hiddenInClasses() default {};
		public String[] visibleInCategories() default {};
		public boolean zoomOnTooltip() default false;


		public Status status() default Status.Enable;

		/**
		 * "" = principal view
		 */
		public String view() default "";
		// Off by default, so the cells of an editable list stay read-only unless this is set.
		public boolean allowEdition() default false;
		public boolean groupBy() default false;
		public boolean groupSort() default true;
		/**
		 * Only used by EditableTableWiget, to set a specific header for this columns
		 */
		public Label[] label() default {};		
		public Size size() default @Size(status=Status.Default);
	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InEditableList2{ 
		
		public String useChildCategory() default "";
		
		/**
		 * Even for a master/slave pattern the attribute is collected in the view, 
		 */
		public String[] displayOnlyAttributes() default {};

		//TODO mettre dans une vue unique ??
		public boolean zoomOnTooltip() default false;
		
		
		/**
		 * empty = principal view
		 */
		public String view() default "";
		public boolean allowEdition() default false;
		public boolean groupBy() default false;
		public boolean groupSort() default true;

		/**
		 * Only used by EditableTableWiget, to set a specific header for this columns
		 */
		public Label[] label() default {};		
		
		public Size size() default @Size(status=Status.Default);
		
		
		public Status status() default Status.Enable;
		public Visibility value() default @Visibility;
		// Covers only EDITABLE_LIST by default.
		public DisplayMode[] modes() default {DisplayMode.EDITABLE_LIST};

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InList { 
		public String useChildCategory() default "";
		public String[] displayOnlyAttributes() default {};
		public String[] hiddenInCategories() default {};
		public Class<?>[] hiddenInClasses() default {};
		public String[] visibleInCategories() default {};
		//TODO mettre dans une vue unique ??
		public boolean groupBy() default false;
		public boolean groupSort() default true;
		/**
		 * Only used by EditableTableWiget, to set a specific header for this columns
		 */
		public Label[] label() default {};		


		public Status status() default Status.Enable;
		
		public boolean zoomOnTooltip() default false;
		
		public String view() default "";
		
		// Off by default.
		public boolean sortable() default false;
		
		public Size size() default @Size(status=Status.Default);
	

	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InList2 { 
		public String useChildCategory() default "";
		public String[] displayOnlyAttributes() default {};
		public boolean groupBy() default false;
		public boolean groupSort() default true;

		/**
		 * Only used by EditableTableWiget, to set a specific header for this columns
		 */
		public Label[] label() default {};		


		
		
		
		public boolean zoomOnTooltip() default false;
		
		public String view() default "";
		
		public boolean sortable() default false;
		
		public Size size() default @Size(status=Status.Default);
		
		
		public Status status() default Status.Enable;
		public Visibility value() default @Visibility;
		// Covers only LIST by default.
		public DisplayMode[] modes() default {DisplayMode.LIST};
	
		
	}



	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD })
	@Documented
	@Inherited
	public static @interface InView { 
		public String useChildCategory() default "";
		/**
		 * Even for a master/slave pattern the attribute is collected in the view, 
		 */
		public String[] displayOnlyAttributes() default {};

		public boolean zoomOnTooltip() default false;

		public String view() default "";
		// Same status and emptiness defaults as InEdit, but without a label or grouping members.
		public Status status() default Status.Enable;
		public boolean visibleIfEmpty() default false;
		public boolean hiddenIfEmpty() default false;

		public Size size() default @Size(status=Status.Default);
	}

	/**
	 * Useful to put two column on line
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD})
	@Documented
	@Inherited
	public static @interface InlineAsColumns{

		// propertyName and propertyValue have no default, so every use must set both; the other
		// members are optional.
		public String propertyName();
		public String propertyNameComplement() default "";
		public String propertyValue(); 
		public boolean resetOrder() default false;
		// Applies to lists by default and not to editable lists.
		public boolean inList() default true;
		public boolean inEditableList() default false;
		public String groupBy() default "";
		public String label() default "";


	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value = { ElementType.METHOD})
	@Documented
	@Inherited
	public static @interface InlineSomeColumns{
		public InlineAsColumns[] value();
		public boolean inEditableList() default false;

	}
	
}
