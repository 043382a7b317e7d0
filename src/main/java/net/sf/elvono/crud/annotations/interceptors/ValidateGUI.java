package net.sf.elvono.crud.annotations.interceptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.builder.DisplayMode;

/**
 * STATIC INTERCEPTOR
 * 
 * Classic validation method for a struct instance and his GUI.
 * The method needs to have the following signature :<br>
 * <pre>
 *  public void validate(final List result, final Builder builder, final IActionEvent event) {
 *     ...
 *  }
 * </pre>
 * 
 * <li>           <tt>List                 result   </tt>:   is the list to fill with errors messages.
 * <li>           <tt>Builder              builder  </tt>:   the builder used to create all property's fields .
 * <li>           <tt> IActionEvent       event     </tt>:   action event origin.<br>
 * 							if (event.isOnEditor())  ==> PreValidate is called on struct creation or for a complete field editor
 * 													(see {@link net.sf.elvono.crud.storage.IStructure#getEditor(IActionEvent) } for more informations)
 *                          if (!event.isOnEditor()) ==> PreValidate is called on a single field editor's change
 *                          
 *                          
 *   <br>References on all ValidationMessage related to this property should be added to the given list.<p>
 * 
 * Validation method is called in the order they are declared. Validation methods order declaration
 * can be changed with metaprogrammming or by declaring a validation method at each hierarchy level. 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
@Inherited
public @interface ValidateGUI {
	// Display modes in which this validation applies; by default EDITION, SEARCH and LIST, the
	// same as Validate. The two defaults are declared separately, so changing one does not change
	// the other. PostValidate instead defaults to no modes.
	public DisplayMode[] modes() default {DisplayMode.EDITION,DisplayMode.SEARCH,DisplayMode.LIST};
}
