/*
 * Thrown by StatusManager.lock when an existing lock is still within its allowed age.
 */
package net.sf.fenrorio.etl.status;

public class LockedStatusException extends RuntimeException {

	static final long serialVersionUID = 1L;
	private final long duration;

	public LockedStatusException(Status status) {
		// The status must have a last time. The message shows the lock age in seconds, while
		// getLockDuration returns milliseconds.
		super(status.getId() + " is locked by " + status.getLocker() + " for " + ((System.currentTimeMillis() - status.getLastTime().getTime()) / 1000) + "s. To force lock  add line StatusManager.FORCE_LOCK = true; ");
		this.duration = System.currentTimeMillis() - status.getLastTime().getTime();

	}

	public long getLockDuration() {
		return this.duration;
	}

}
