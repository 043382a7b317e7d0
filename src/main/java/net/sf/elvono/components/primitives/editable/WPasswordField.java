package net.sf.elvono.components.primitives.editable;

import net.sourceforge.renrorex.model.Identifier;

/**
 * A type of edit field that blocks the on-screen display of what is being typed. Typically used for
 * entering passwords and other sensitive information.
 */
public class WPasswordField extends WTextField {
	private static final long serialVersionUID = 1L;


	public WPasswordField(Identifier name, String value) {
	
		super(name, value);
		

		// Set after super, and getEntryType reports PASSWORD only when no annotation, allowed
		// value or type rule applies first.
		setEntryType(EntryType.PASSWORD);
		
	}
	
	public WPasswordField(Identifier name){
		super(name);
		
		setEntryType(EntryType.PASSWORD);
	}
	
	public WPasswordField(String name, String value) {
		
		super(name, value);
		

		setEntryType(EntryType.PASSWORD);
		
	}
	
	public WPasswordField(String name){
		super(name);
		
		setEntryType(EntryType.PASSWORD);
	}
}
