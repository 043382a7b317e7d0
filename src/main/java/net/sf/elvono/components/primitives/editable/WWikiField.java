/*
 * Text field that adds the WIKI style in every constructor, after any initial value has been set
 * through WTextField.
 */
package net.sf.elvono.components.primitives.editable;

import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;

public class WWikiField extends WTextField{
    
	private static final long serialVersionUID = 1L;

	public WWikiField(Identifier name, String value) {
	
		super(name, value);
		addStyle(Styles.WIKI);
		
	}
	
	public WWikiField(Identifier name){
		super(name);
		addStyle(Styles.WIKI);
	}
	
	public WWikiField(String name, String value) {
		
		super(name, value);
		addStyle(Styles.WIKI);
		
	}
	
	public WWikiField(String name){
		super(name);
		addStyle(Styles.WIKI);
	}

}
