package net.sf.elvono.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.ajax.IHideableAjaxField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * This class defines a listener for ajax actions in the user interface.
 * 
 */
public abstract class ActionListener_Ajax implements ActionListener {
	
	/** The input components to listen **/
	private final Set<IEditableAjaxField> inputComponents;
	
	/** The output components to render **/
	private Set<WComponent> outputComponents; //Warning, this field may be null

	/** The output list to render (maybe null) **/
	private Set<PersistantSetFieldList> listComponentsInOutput; 
	
	/** the hidden components to show / hide **/
	private Set<IHideableAjaxField> hideableComponents;
	
	/**
	 * Construct the action listener with the input fields
	 * @param inputComponents The input components
	 */
	public ActionListener_Ajax(IEditableAjaxField... inputComponents) {
		super();
		// The varargs are copied into an insertion-ordered set, so duplicates collapse and order
		// is kept. A null array throws NullPointerException.
		this.inputComponents = new LinkedHashSet<>(Arrays.asList(inputComponents));
	}
	
	/**
	 * Returns all components associated to the action.
	 * @return the components 
	 */
	public final Set<IEditableAjaxField> getInputComponents() {
		Set<IEditableAjaxField> additionals = initAdditionalInputComponents();
		// With no additionals, this returns the live internal set, so changes to it change this
		// listener. Otherwise it returns a new set with the fixed inputs first.
		if (additionals.isEmpty())
			return inputComponents;
		else {
			Set<IEditableAjaxField> allInputs = new LinkedHashSet<>(inputComponents);
			allInputs.addAll(additionals);
			return allInputs;
		}
	}

	/**
	 * Add one input component to the actual input set.
	 * @param inputComponent the component to add
	 */
	public final void addInputComponent(IEditableAjaxField inputComponent) {
		inputComponents.add(inputComponent);
	}
	
	/**
	 * clear the list of input components.
	 */
	public final void clearInputComponents() {
		inputComponents.clear() ;
	}
	
	/**
	 * Define dynamicly additional input components.
	 * 
	 * @return the additional input components
	 */
	protected Set<IEditableAjaxField> initAdditionalInputComponents() {
		return Collections.emptySet();
	}

	/**
	 * Resets the value of the input components to null, 
	 * except the given exceptions and the buttons.
	 * 
	 * @param exceptions the components not to be reset
	 */
	public final void resetInputComponents_values(Collection<IEditableAjaxField> exceptions) {
		// Only the fixed input components are reset, not those from initAdditionalInputComponents.
		// exceptions must not be null.
		for(IEditableAjaxField inputComponent : inputComponents) {
			if (exceptions.contains(inputComponent))
				continue;
			
			// Buttons keep their value.
			if (inputComponent instanceof WModelField) {
				if (((WModelField)inputComponent).getEntryType() == WModelField.EntryType.BUTTON)
					continue;
			}
			
			inputComponent.setAjaxValue(null, this);
		}
	}
	
	/**
	 * This method is called when the actionPerformed has to be performed. 
	 * @throws Exception
	 */
	public abstract void actionPerformed() throws Exception;

	/**
	 * Not used for ajax actions, use actionPerformed().
	 * 
	 * @param event The current action event
	 * @throws Exception
	 */
	@Override
	public final Transition actionPerformed(ActionEvent event) throws Exception {
		// Always returns null. The method is final, so subclasses put their work in
		// actionPerformed() instead.
		return null;
	}

	/**
	 * Add an output component.
	 * @param outputComponent The component to add
	 */
	public final void addOutputComponent(WComponent outputComponent) {
		// A null component is ignored, so the varargs and collection overloads may contain nulls.
		if (null == outputComponent) {
			return;
		}

		if (null == outputComponents) {
			outputComponents = new LinkedHashSet<>();
		}
		outputComponents.add(outputComponent);
		
		// Only WAbstractComponent instances are flagged through setNeeedAjax; other components are
		// added without the flag.
		if (outputComponent instanceof WAbstractComponent) {
			((WAbstractComponent) outputComponent).setNeeedAjax(true);
		} 
	}
	
	
	public final void addOutputComponent(WComponent... outputComponents) {
		for(WComponent outputComponent : outputComponents)
			addOutputComponent(outputComponent);
	}

	/**
	 * Add a set of component to be render.
	 * @param outputComponents The component to be rendered.
	 */
	public final void addOutputComponent(Collection<WComponent> outputComponents) {
		for(WComponent outputComponent : outputComponents)
			addOutputComponent(outputComponent);
	}

	/**
	 * Clear the list of outputComponents.
	 */
	public final void clearOutputComponents() {
		if (outputComponents != null)
			outputComponents.clear();
	}

	/**
	 * Gives all components to render.
	 * @return the components to render (may be null)
	 */
	public Set<WComponent> getOutputComponents() {
		// This is null until the first addOutputComponent. After clearOutputComponents, it is an
		// empty set instead.
		return outputComponents;
	}
	
	/**
	 * Unlike addOutputComponent, this does not filter out null entries.
	 */
	public final void addListComponentsInOutput(PersistantSetFieldList... persistantSetFieldLists) {
		if (null == listComponentsInOutput)
			listComponentsInOutput = new LinkedHashSet<>();
		
		listComponentsInOutput.addAll(Arrays.asList(persistantSetFieldLists));
	}
	
	/**
	 * Clear the list of listComponentsInOutput.
	 */
	public final void clearListComponentsInOutput() {
		if (listComponentsInOutput != null)
			listComponentsInOutput.clear();
	}

	/**
	 * Return the list of listComponentsInOutput.
	 * 
	 * @return the list of listComponentsInOutput.
	 */
	public Set<PersistantSetFieldList> getListComponentsInOutput() {
		return listComponentsInOutput;
	}

	public final void addHideableComponent(IHideableAjaxField... hideableComponents) {
		if (null == this.hideableComponents) {
			this.hideableComponents = new LinkedHashSet<>();
		}
		this.hideableComponents.addAll(Arrays.asList(hideableComponents));
	}
	
	/**
	 * Clear the list of hideableComponents.
	 */
	public final void clearHideableComponents() {
		if (hideableComponents != null)
			hideableComponents.clear();
	}

	public final Set<IHideableAjaxField> getHideableComponents() {
		return this.hideableComponents;
	}

	public ActionListener_PureJS additionalJavaScript() {
		return null;
	}

	public boolean isRenderInputComponents() {
		return true;
	}
	
	public boolean isBlockUI() {
		return true;
	}

	/**
	 * Builds proxies of the edited objects and reads / writes their properties.
	 * 
	 * @param <TData> the type of the edited object
	 */
	public interface IProxyFactory<TData> {
		
		TData newProxyInstance(Class<TData> clazz);
		
		Object get(TData object, MetaProperty property) throws Exception;
		
		void set(TData object, MetaProperty property, Object value, DisplayMode requiredResult) throws Exception;
	}
}
