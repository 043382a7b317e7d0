/*
 * Edits java.sql.Time values through WModelField, defaulting to the "HH:mm" pattern unless one is
 * passed, and always using five columns. The setValue override only narrows the return type so
 * chained calls keep the WTimeField type.
 */
package net.sf.elvono.components.primitives.editable;

import java.sql.Time;

import net.sourceforge.renrorex.model.Identifier;

/**
 * A Field for java.sql.Time objects.
 */
public class WTimeField extends WModelField<Time> {
	
	private static final long serialVersionUID = 1L;
	
	public WTimeField(Identifier name){
		super(name , Time.class, "HH:mm");
		setColumns(5); 
	}
	
	public WTimeField(Identifier name, Time value) {
		
		super(name, Time.class, "HH:mm");
		setValue(value);
		setColumns(5);
	}
	
	/**
	 * Only this constructor accepts an explicit entry type, but getEntryType still resolves a Time
	 * model to TIME.
	 */
	public WTimeField(String name, Time value, EntryType type) {
		
		super(name, Time.class, "HH:mm", type);
		setValue(value);
		setColumns(5);
	
	}
	
	public WTimeField(Identifier name,  String preferedFormatPattern){
		super(name, Time.class, preferedFormatPattern);
		setColumns(5);
	}
	
	public WTimeField(String name){
		super(name, Time.class, "HH:mm");
		setColumns(5);
	}
	
	public WTimeField(String name, String preferedFormatPattern){
		super(name, Time.class, preferedFormatPattern);
		setColumns(5);
	}
	
	

	@Override
	public WTimeField setValue(final Time time) {
		super.setValue(time);
		return this;
	}

	
	
}
