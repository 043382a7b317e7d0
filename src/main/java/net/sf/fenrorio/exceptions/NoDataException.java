/*
 * Signals missing data; it has only the implicit no-argument constructor, so it carries no message
 * or cause.
 */
package net.sf.fenrorio.exceptions;

/**
 * No data available
 * 
 * 
 */
public class NoDataException extends OrmException {

	static final long serialVersionUID = 270277L;

}
