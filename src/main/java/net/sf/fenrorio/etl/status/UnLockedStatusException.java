/*
 * Thrown by StatusManager.release when the row's status is not LOCKED.
 */
package net.sf.fenrorio.etl.status;

public class UnLockedStatusException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public UnLockedStatusException(Status status) {
		super(status.getId() + " is not locked ! Could not be released ");

	}

}
