/*
 * Reports a class that cannot be used as a table; the message starts with the class's string form,
 * and no cause is set.
 */
package net.sf.fenrorio.exceptions;

/**
 * Table incorrectly annotated
 * 
 * 
 */
public class TableFormatException extends OrmException {
	static final long serialVersionUID = 1L;

	public TableFormatException(Class source) {
		super(source + " is not a valid table", null);
	}

	public TableFormatException(Class source, String message) {
		super(source + " is not a valid table :\n " + message, null);
	}

}
