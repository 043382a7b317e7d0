package net.sf.elvono.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvavex.tools.MethodNameInterfaceSupport;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.crud.field.MethodWithFinderNameInterface;
import net.sf.elvono.crud.field.PersistantSetFieldList;

/**
 * Ajax action driven by a form on a bean of type TData. Input and output components are named by
 * method names and resolved through getComponent.
 */
public abstract class AbstractActionCommand_Ajax<TData> extends ActionListener_Ajax {

	/** The type of the object to be edited **/
	private final Class<TData> clazz;

	/** All input methods used by this form **/
	private String[] inputMethods = {};
	
	/** All output methods used by this form **/
	private String[] outputMethods = {};
	
	private boolean baseAsOutput;

	/**
	 * Constructor with clazz.
	 * 
	 * @param clazz the class of the edited bean.
	 */
	public AbstractActionCommand_Ajax(Class<TData> clazz) {
		super();
		this.clazz = clazz;
	}

	/**
	 * Constructor with clazz and methods to display.
	 * 
	 * @param clazz the class of the edited bean.
	 * @param inputMethods the input methods
	 * @param outputMethods the output methods
	 */
	public AbstractActionCommand_Ajax(Class<TData> clazz, String[] inputMethods, String[] outputMethods) {
		this(clazz);
		this.withInputMethods(inputMethods);
		this.withOutputMethods(outputMethods);
	}
	
	/**
	 * Give the class of the edited bean.
	 * 
	 * @return the class of the edited bean.
	 */
	public final Class<TData> getClazz() {
		return clazz;
	}

	/**
	 * Give input methods used.
	 * @return input methods used.
	 */
	public String[] getInputMethods() {
		return inputMethods;
	}

	/**
	 * Give output methods used.
	 * @return output methods used.
	 */
	public String[] getOuputMethods() {
		return outputMethods;
	}
	
	/**
	 * remove a list of output methods from the list of output methods used.
	 *
	 * @param methods methods to be removed.
	 */
	public void removeOutputMethods(String... methods) {
		if (null != outputMethods && null != methods) {

			// Arrays.asList gives a fixed-size list that would throw on removeAll, so it is copied
			// first. removeAll drops every occurrence of each given name.
			List<String> existingOutputMethods = new ArrayList<String>(Arrays.asList(outputMethods));
			existingOutputMethods.removeAll(Arrays.asList(methods));

			outputMethods = existingOutputMethods.toArray(new String[0]);
		}
	}
	
	public AbstractActionCommand_Ajax<TData> withInputMethods(String... inputMethods) {
		// The array is cloned so that later changes to the caller's array do not alter this
		// command. A null array throws NullPointerException.
		this.inputMethods = inputMethods.clone();
		return this;
	}

	public AbstractActionCommand_Ajax<TData> withInputMethods(MethodNameInterface... inputMethods) {
		this.inputMethods = MethodNameInterfaceSupport.toMethodNames(inputMethods);
		return this;
	}

	public AbstractActionCommand_Ajax<TData> withInputMethods(Collection<String> inputMethods) {
		this.inputMethods = inputMethods.toArray(new String[0]);
		return this;
	}
	
	public AbstractActionCommand_Ajax<TData> withInputMethodNames(Collection<MethodNameInterface> inputMethods) {
		this.inputMethods = MethodNameInterfaceSupport.toMethodNames(inputMethods).toArray(new String[0]);
		return this;
	}

	
	/**
	 * specify the list of output methods.
	 * @param outputMethods the list of output methods
	 */
	public AbstractActionCommand_Ajax<TData> withOutputMethods(String... outputMethods) {
		this.outputMethods = outputMethods.clone(); 
		return this;
	}

	/**
	 * specify the list of output methods.
	 * @param outputMethods the list of output methods
	 */
	public AbstractActionCommand_Ajax<TData> withOutputMethods(MethodNameInterface... outputMethods) {
		this.outputMethods = MethodNameInterfaceSupport.toMethodNames(outputMethods);  
		return this;
	}

	/**
	 * specify that the bloc used will be refreshed
	 * @param baseAsOutput if true, the bloc will be refreshed
	 */
	public AbstractActionCommand_Ajax<TData> withBaseAsOutput(boolean baseAsOutput) {
		this.baseAsOutput = baseAsOutput;
		return this;
	}
	
	/**
	 * specify the list of output methods.
	 * @param outputMethods the list of output methods
	 */
	public AbstractActionCommand_Ajax<TData> withOutputMethods(Collection<String> outputMethods) {
		this.outputMethods = outputMethods.toArray(new String[0]);
		return this;
	}
	
	/**
	 * specify the list of output methods.
	 * @param outputMethods the list of output methods
	 */
	public AbstractActionCommand_Ajax<TData> withOutputMethodNames(Collection<MethodNameInterface> outputMethods) {
		this.outputMethods = MethodNameInterfaceSupport.toMethodNames(outputMethods).toArray(new String[0]);
		return this;
	}
	
	@Override
	public Set<WComponent> getOutputComponents() {
		/* If no output method is defined and the base is not an output, 
		 * the output components defined directly are returned (may be null).
		 */
		Set<WComponent> outputComponents = super.getOutputComponents();

		// Guards against a null array, which only the MethodNameInterface overload can store.
		String[] outs = (null == outputMethods ? new String[0] : outputMethods);

		// Returns the superclass set unchanged here, which may be null.
		if (outs.length == 0 && !baseAsOutput)
			return outputComponents;

		// The additions below go into a copy, so the superclass's own set is left unchanged.
		outputComponents = (null == outputComponents ? new LinkedHashSet<>() : new LinkedHashSet<>(outputComponents));
		
		for(String method : outs) {
			WComponent component = getComponent(method);
			if (null == component) {
				Log.getCurrent().warn("No component found for : " + method);
				continue;
			} else if (component instanceof IEditableAjaxField) {
				outputComponents.add(component);
			} else if (component instanceof PersistantSetFieldList) { // Adds each elements of the list
				// Lists go to the separate list output, not to the returned set.
				addListComponentsInOutput((PersistantSetFieldList) component);
			}
		}

		if (baseAsOutput) {
			WComponent base = getBaseComponent();
			if (null == base) {
				Log.getCurrent().warn("No base component found");
			} else if (base instanceof IEditableAjaxField) {
				outputComponents.add(base);
			} else if (base instanceof PersistantSetFieldList) { // Adds each elements of the list
				addListComponentsInOutput((PersistantSetFieldList) base);
			}
		}

		return outputComponents;
	}

	/**
	 * Define initAdditionnalInputComponents to return a list of additionnals fields
	 */
	@Override
	protected Set<IEditableAjaxField> initAdditionalInputComponents() {
		
		if (inputMethods.length == 0) {
			// This set is immutable; callers must not add to it.
			return Collections.emptySet();
		}
			
		Set<IEditableAjaxField> additionnals = new LinkedHashSet<>();
		for(String inputMethod : inputMethods) {
			WComponent component = getComponent(inputMethod);
			if (null == component) {
				Log.getCurrent().warn("No component found for : " + inputMethod);
				continue;
			} 
			// The cast throws ClassCastException if the component found is not an
			// IEditableAjaxField.
			additionnals.add((IEditableAjaxField) component);
		}
		return additionnals;
	}
	
	/**
	 * Gives the component associated to a method name.
	 * 
	 * @param methodName the method name
	 * @return the component, or null if none was found
	 */
	public abstract WComponent getComponent(String methodName);

	public WComponent getComponent(MethodNameInterface inf) {
		return getComponent(inf.getMethodName());
	}

	public WComponent getComponent(MethodWithFinderNameInterface inf) {
		return getComponent(inf.getMethodName());
	}

	public abstract WComponent getBaseComponent();

	/**
	 * This method is called when the action is required. 
	 * The children should build their job using this method.
	 * 
	 * @param event The current action event
	 * @param data the current object to be edit
	 * @throws Exception
	 */
	public abstract void actionPerformed(ActionEvent event, TData data) throws Exception;
	
	/**
	 * Gives the factory.
	 * @return The factory
	 */
	public abstract IProxyFactory<TData> getProxyFactory();

}
