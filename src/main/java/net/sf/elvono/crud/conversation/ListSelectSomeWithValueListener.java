package net.sf.elvono.crud.conversation;

import java.util.Map;

import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Listener to allow complex selection and allow the code to give default values choices from another entity
 * 
 *
 * @param <TSelection> The selection type can be :<br>
 *                    <ul>
 *                                 <li>String + attributes of the selection</li>
 *                                 <li>An Object of type selection</li>
 *                                 <li>A tree of objects with a root Object of selection</li>
 *                                 <li>A map of 'id' with attributes</li>
  *                     </ul>
 * @param <TValue> The value to choose for each selection : can be boolean, Number, String, Object, Date...
 */
public interface ListSelectSomeWithValueListener<TSelection, TValue> extends ConversationListener{
	/**
	 * Define the Transition based on the selected selection map and the Value to choose
	 * @param tx The Data access layer running in this framework
	 * @param selected The selected selection - do not use it to query
	 * @param unselected The unselected selection - do not use it to query
	 * @return The next step of the conversation based on the selection
	 */
	Transition select(DataAccessLayer tx, Map<TSelection, TValue> selected, Map<TSelection, TValue> unselected);
	
	/**
	 * Define the Class of the selection Value
	 * @return The class of the value to choose for a selection
	 */
	Class<TValue> getValueType();
	
	/**
	 * True if we can give a default value to display
	 * @return If we can give a default value for a selection
	 */
	boolean hasDefaultValue();
	
	/**
	 * Give the value to choose for a selection based on the selection of a Data
	 * @param selection The selection to search the default value
	 * @return The Value to choose
	 */
	TValue getDefaultValue(TSelection selection);
	
	/**
	 * The column name
	 * @return
	 */
	default String getColumnName() {return null;}

	/**
	 * The size if the default column size need to be modify
	 * @return
	 */
	default Double getSize() {return null;}
	
	/**
	 * To order the column in the Table of display
	 * @return
	 */
	default int getOrder() {return Integer.MAX_VALUE - 1;}
	
	/**
	 * true if the field in TableCell need ajax
	 * @return
	 */
	default boolean needAjax() {return false;}

	/**
	 * The choose option cell String property will be bind to this action
	 * @param hints
	 * @param bean
	 * @param selectedComponent The String selectedComponent will be bind to this action
	 * @return
	 */
	@SuppressWarnings("unchecked")
	default ActionListener_Ajax executeAjax(final Hints hints, final Object bean, final WModelField<?> selectedComponent) {
		// Throws if bean is null. A null component or null component value reaches ajaxOnChange as
		// a null selectedOption.
		return new ActionListener_Ajax(selectedComponent) {
			@Override
			public void actionPerformed() throws Exception {
				TSelection b = null;
				ActionListener_Ajax ajax = this;
				if (null == bean) throw new Exception("bean selected is null on executeAjax");
				// The cast to a type variable is unchecked, so a bean of another type is not
				// caught here but only where ajaxOnChange uses it.
				b = (TSelection)bean;
				TValue c = null;
				if (null!=selectedComponent && null!=selectedComponent.getValue()) c = (TValue)selectedComponent.getValue();
				// Explicit outer reference so the call reaches the listener, not the anonymous
				// ActionListener_Ajax.
				ListSelectSomeWithValueListener.this.ajaxOnChange(ajax, hints, b, c);
			}
		};
	}

	/**
	 * Called by executeAjax. Need to add components before caller method finish to visitor of selectedComponent
	 */
	default void ajaxOnChange(final ActionListener_Ajax al, final Hints column, final TSelection bean, final TValue selectedOption) {}
	
	/**
	 * Leaving the selection returns to the start of the conversation unless overridden.
	 */
	@Override
	default Transition exit(){
		return BasicActions.Start;
	}

}
