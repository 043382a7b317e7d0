package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvavex.tools.ObjectUtils;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface PresentationChild {
	
	// Options for a child property, and several may be combined in value(). DEFAULT is what
	// value() holds when nothing is written.
	public enum Attributes {
		DEFAULT,REPEAT_HEADER_10_ROWS,REPEAT_HEADER_15_ROWS,REPEAT_HEADER_20_ROWS,REPEAT_HEADER_01_ROWS,
		FORCE_NAME_TO_LEFT,FORCE_NAME_TO_CENTER,
		EXCEL,BOLD,OVERLINE,SUMMARY,HEADER,
		
		LAYOUT_FLOW,
		
		SEPARATOR_BEFORE,SEPARATOR_AFTER,
		
		TWO_COLUMNS,THREE_COLUMNS,
		
		
		HIDE_LABEL,HIDE_LABEL_PRESERVE_FIELDSET,HIDE_LIST_HEADER,
		
		LABEL_AS_FIELDSET,
		/**
		 * This children is stored in a collection, do not create FieldSet for her
		 */
		NOFIELDSET,
		ALIGN_TO_RIGHT,ALIGN_TO_LEFT,ALIGN_TO_CENTER,
		
		DOUBLE_SIZE,
		/**
		 * Reduction of 20% ofthe normal size
		 */
		SMALL,
		
		/**
		 * the class to display must be a column type or a @Zoom, 
		 * and multi-valued property it will be split into different columns
		 */
		COLUMN_AS_ROW,
		/**
		 * force to required even if the property is not
		 */
		FORCE_REQUIRED,
		FORCE_EDIT_IN_VIEW,
		/**
		 * display style button to edit the item. Only wioth master/Slave pattern
		 */
		FORCE_EDIT_IN_LIST,
		/**
		 * If the object to zoom depend of the tree pattern.
		 */
		RENDER_AS_TREE,
		
		/**
		 * Reduce the conteneur and shrink it when there is no child.
		 */
		REDUCE_SECTION,
		
		QUICK_SEARCH,
		
		GRAY_BORDER,
		
		Grey,
		
		
		SpecialView,
		SpecialViewControl,
		
		TABLE_SORT,
		
		STYLE_HEADER,
		
		DISABLE_TAB_INDEX;
		/**
		 * Checks whether this constant is among the given ones, e.g. BOLD.in(HEADER, BOLD). The
		 * array is passed to equalsAny as its varargs list.
		 */
		public boolean in(Attributes... attributes){
			return ObjectUtils.equalsAny(this, (Object[])attributes);
		}		
	}
	
	// The default is the single DEFAULT attribute, not an empty array. Stepper and View default to
	// {} instead.
	public Attributes[] value() default Attributes.DEFAULT;
	
	public int maxHeaderLenghtWithoutLineBreak() default 0;
}
