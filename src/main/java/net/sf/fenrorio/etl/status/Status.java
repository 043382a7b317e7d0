/*
 * Plain in-memory copy of one IMPORT_STATUS row, filled by StatusManager.readStatus and written
 * back whole by updateStatus. Callers change fields such as the lower limit or the message between
 * those calls.
 */
package net.sf.fenrorio.etl.status;

import java.util.Date;

public class Status {
	/**
	 * Values for lastResult; StatusManager gives RESULT_NEW to the rows it creates.
	 */
	public static final String RESULT_OK = "Ok";
	public static final String RESULT_ERROR = "Error";
	public static final String RESULT_NEW = "New";

	public Status() {

	}

	@Override
	public String toString() {
		// The message and the last time are left out of this text.
		return "Status: " + this.id + "," + this.category + "," + this.description + "," + this.lowerLimit + "," + this.highterLimit + "," + this.lastResult + "," + this.status + "," + this.locker;
	}

	private String id;
	private String category;
	private String description;
	private String lowerLimit;
	private String highterLimit;
	/**
	 * Kept as a buffer so appendMessage can build the message in pieces; null and empty stay
	 * distinct.
	 */
	private StringBuffer message;
	private String lastResult;
	private String status;
	private Date lastTime;
	private String locker;

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getHighterLimit() {
		return this.highterLimit;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getId() {
		return this.id;
	}

	public String getLowerLimit() {
		return this.lowerLimit;
	}

	public void setHighterLimit(String value) {
		this.highterLimit = value;
	}

	public void setId(String value) {
		this.id = value;
	}

	public void setLowerLimit(String value) {
		this.lowerLimit = value;
	}

	/**
	 * Null until a message is set, reset or appended; readStatus sets it from the stored column.
	 */
	public String getMessage() {
		if (this.message == null) {
			return null;
		}
		return this.message.toString();
	}

	public void setMessage(String message) {
		if (message == null) {
			this.message = null;
		} else {
			this.message = new StringBuffer(message);
		}
	}

	public void resetMessage() {
		this.message = new StringBuffer();
	}

	/**
	 * Starts a buffer when none exists, so appending to a null message yields just the value.
	 */
	public void appendMessage(String value) {
		if (this.message == null) {
			this.message = new StringBuffer();
		}
		this.message.append(value);
	}

	public void setLastResult(String lastResult) {
		this.lastResult = lastResult;
	}

	public String getLastResult() {
		return this.lastResult;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return this.status;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Date getLastTime() {
		return this.lastTime;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public String getLocker() {
		return this.locker;
	}

}
