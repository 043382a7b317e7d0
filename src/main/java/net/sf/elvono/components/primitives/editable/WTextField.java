package net.sf.elvono.components.primitives.editable;

import net.sourceforge.renrorex.model.Identifier;

/**
 * A field which deals with Strings. 
 * 
 * This class will be instanciated in the most common cases, but if needed, users
 * can extend this class to add a more specific logic. 
 */

public class WTextField extends WModelField<String> {

	private static final long serialVersionUID = 1L;


	public WTextField(Identifier name){
		super(name, String.class);
	}
	
	public WTextField(Identifier name, String value) {
		
		super(name, String.class);
		// Goes through setValue, so a value different from the model's marks the field dirty and
		// applyChanges will write it.
		setValue(value);
		
		
	}
	
	public WTextField(String name, String value) {
		
		super(name, String.class);
		setValue(value);
		
		
	}

	
	public WTextField(String name){
		super(name, String.class);
	}

	
	
	
	
}
