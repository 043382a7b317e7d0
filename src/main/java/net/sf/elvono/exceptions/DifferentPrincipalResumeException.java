/*
 * Marks a process resume failure under ProcessResumeException; each of its four constructors
 * passes the optional message and cause unchanged to the parent, adding no state.
 */
package net.sf.elvono.exceptions;

public class DifferentPrincipalResumeException extends ProcessResumeException {
	private static final long serialVersionUID = 1L;
	
	public DifferentPrincipalResumeException() {
		super();
	}
	public DifferentPrincipalResumeException(String message) {
		super(message);
	}
	public DifferentPrincipalResumeException(String message,Throwable cause) {
		super(message, cause);
	}

	public DifferentPrincipalResumeException(Throwable cause) {
		super(cause);
	}


}
