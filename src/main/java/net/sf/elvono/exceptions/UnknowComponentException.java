/*
 * Checked exception that only carries a message given at construction.
 */
package net.sf.elvono.exceptions;

public class UnknowComponentException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public UnknowComponentException(String msg) {
		super(msg);
	}
}
