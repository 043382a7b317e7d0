package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.storage.condition.AdditionnalFilter;
import net.sf.elvono.crud.storage.condition.ApplyToSearchFilter;
import net.sf.elvono.crud.storage.condition.SearchFilter;

/**
 * Annotates a method whose value is chosen among a list of values or objects.<br>
 * The dependance settings describe the SQL used to fill the choice.<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface Choice {

	// The choice mode has no default, so every @Choice must name one explicitly through value().
	public static enum Mode {
		/**
		 * CUSTOM : Display the list of objects and allow edition
		 */
		CUSTOM,
		/**
		 * SELECTION : Display a list of values
		 */
		SELECTION,
		/**
		 * EDITION : Display the list of objects and allow edition, zoom allows the sub object to be displayed in a new tab
		 */
		EDITION,
		/**
		 * Display row, double click allows editing its fields and sub objects can be displayed in a new tab
		 */
		IN_LINE_EDITION
	}

	// DEFAULT is what display() falls back to when unset, while @DefaultChoice defaults to COMBO
	// instead. maxValueForCombo caps how many values a combo shows, 1000 unless set.
	public static enum Display {
		LIST, COMBO, RESUME, DEFAULT
	}

	/**
	 * Choice mode
	 */
	Mode value();

	/**
	 * If its a dependance... Sql select for filling choice in a combobox or list<br>
	 */
	String dependanceSelect() default "";

	/**
	 * Sql from clause<br>
	 */
	String dependanceFrom() default "";

	/**
	 * Join conditions of the dependance request<br>
	 */
	String[] dependanceJoin() default {};

	/**
	 * Setting Sql 'where' criteria of the dependance request<br>
	 */
	String dependanceWhere() default "";

	/**
	 * Setting sql 'group by' define fields on which row will be grouped
	 */
	String dependanceGroupBy() default "";

	/**
	 * Add 'having' condition in case of complex request
	 */
	String dependanceHaving() default "";

	/**
	 * Sql 'order by' clauses of the dependance request
	 */
	String[] dependanceOrderBy() default {};

	/**
	 * The parameters of the dependance request
	 */
	String[] dependanceParameters() default {};

	/**
	 * The order by clauses of the choice list
	 */
	String[] orderBy() default {};

	/**
	 * Tells if values are based on a property
	 */
	String dependanceValuesProperty() default "";

	/**
	 * Tells if filter should be applied on a given property
	 */
	String dependanceFilterProperty() default "";

	/**
	 * Specifies which hints property to use
	 */
	String dependanceHintsProperty() default "";

	/**
	 * Indicates if all the values should be prefetched on gui initialization<br>
	 */
	boolean displayAll() default false;

	/**
	 * Indicates if there is a gui criteria for search on this object
	 */
	boolean showSearch() default true;

	/**
	 * If displaying search gui, indicates if search panel is layouted by default or not
	 */
	boolean startInSearchMode() default true;

	/**
	 * Suppress the zoom button for a field target object<br>
	 * Default is false : the zoom button is displayed
	 */
	boolean noZoom() default false;

	/**
	 * Display attributes of the subobject... See {@link PresentationChild}
	 */
	PresentationChild.Attributes[] presentation() default {};

	/**
	 * Display mode of the choice
	 */
	Display display() default Display.DEFAULT;

	/**
	 * The max number of values displayed in a combo
	 */
	int maxValueForCombo() default 1000;

	/**
	 * If Mode value is CUSTOM, allow selecting values with a select gui.<br>
	 * Returns the LinkedCategory for which subobjects can be selected.
	 */
	String allowEntryBy() default "";

	/**
	 * If Mode value is CUSTOM and allowEntryBy is set, defines the max additionnal records, 0 is all<br>
	 * Default to 0.
	 */
	int maxVisibleRecords() default 0;

	/**
	 * The child categories used by the choice
	 */
	String[] useChildCategory() default {};

	/**
	 * Allows to have search gui for others classes than the referenced domain class
	 */
	Class<? extends ApplyToSearchFilter> searchGui() default NoOpSearchGui.class;

	/**
	 * Tells if this choice will be totaly transient to user (display and semantics)
	 */
	boolean isTransient() default false;

	/**
	 * Implementation without impact
	 * 
	 */
	public static class NoOpSearchGui implements ApplyToSearchFilter {

		/**
		 * Empty body, so neither the additional filter nor the search filter is touched. It exists
		 * because an annotation member cannot default to null, so searchGui() needs a concrete
		 * class that means no extra search gui.
		 */
		@Override
		public void applyToSearchFilter(AdditionnalFilter additionalFilter, SearchFilter<?> searchFilter, Object bean) throws Exception {
		}
	}
}
