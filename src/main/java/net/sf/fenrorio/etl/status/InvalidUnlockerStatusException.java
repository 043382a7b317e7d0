/*
 * Thrown by StatusManager.release when the releasing instance is not the one recorded as the lock
 * holder.
 */
package net.sf.fenrorio.etl.status;

public class InvalidUnlockerStatusException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public InvalidUnlockerStatusException(Status status, String locker) {
		super(locker + " could not unlock process " + status.getId() + " of " + status.getLocker());

	}

}
