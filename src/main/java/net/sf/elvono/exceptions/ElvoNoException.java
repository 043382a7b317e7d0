package net.sf.elvono.exceptions;

/**
 *  ElvoNo technical exception.
 */
public class ElvoNoException   extends Exception {
		
	/** serialVersionUID */
	static final long serialVersionUID = 1L;
	
	/**
	 * Create an ElvoNoException with no details.
	 */
	public ElvoNoException() {
		// Extends Exception directly, outside the ConversationException tree, so catching one of
		// the two does not cover the other.
		super();
	}
	
	/**
	 * Create an ElvoNoException with details.
	 * 
	 * @param s
	 *            the details.
	 */
	public ElvoNoException(String s) {
		super(s);
	}
	
	/**
	 * Create an ElvoNoException with inner exception.
	 * 
	 * @param ex
	 *            the inner exception.
	 */
	public ElvoNoException(java.lang.Throwable ex) {
		super(ex);
	}
	
	/**
	 * Create an ElvoNoException with details and inner exception.
	 * 
	 * @param s
	 *            the details.
	 * @param ex
	 *            the inner exception.
	 */
	public ElvoNoException(String s, java.lang.Throwable ex) {
		super(s, ex);
	}

}
