package net.sf.elvono.exceptions;

/**
 * Raised by the look and feel when a component cannot be rendered (missing template, component
 * not set up for its renderer).
 */
public class PresentationException extends Exception {
	private static final long serialVersionUID = 1L;

	public PresentationException(String message) {
		super(message);
	}
	public PresentationException(String message, Throwable cause) {
		super(message, cause);
	}
}
