/*
 * A JPA entity for one batch run, using property access, with the id assigned by the database
 * through an identity column. The caller sets what ran, where and when, while repeated samples
 * raise maxHeap and maxNonHeap, each sample keeping the larger of the stored and the new value.
 */
package net.sf.elvavex.tools;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One run of a batch command (SimpleBatchRunner): what ran, where, when, whether it failed and
 * the maximum memory used (filled by BatchAnalyser).
 */
@Entity
public class BatchStatus implements Serializable {

	static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String clazz;
	private String method;
	private String args;
	private String serverName;
	private String processName;
	private Long processId;
	private Date startDate;
	private Date endDate;
	private boolean running;
	private boolean exception;
	private long maxHeap;
	private long maxNonHeap;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * The arguments are stored as one string column of length 4000, so a longer joined argument
	 * list does not fit.
	 */
	@Column(length = 4000)
	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	/**
	 * The JVM names its process "pid@host": the pid is the part before '@', or null when there is
	 * no such number.
	 */
	public void computeProcessIdFromName() {
		// Reset first, so that a null name or a name without a number leaves no pid from an
		// earlier call.
		processId = null;
		if (null != processName) {
			int at = processName.indexOf('@');
			try {
				// "12345@host" gives 12345; a name without '@' is parsed whole, so "12345" also
				// gives 12345 while "host" gives null.
				processId = Long.valueOf(at < 0 ? processName : processName.substring(0, at));
			} catch (NumberFormatException e) {
				// pas de pid dans le nom
			}
		}
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so the duration of a run can be read
	 * from its start and end.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean getException() {
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}

	/**
	 * The value is in bytes, not megabytes; the log line divides it by 1024*1024.
	 */
	public long getMaxHeap() {
		return maxHeap;
	}

	public void setMaxHeap(long maxHeap) {
		this.maxHeap = maxHeap;
	}

	public long getMaxNonHeap() {
		return maxNonHeap;
	}

	public void setMaxNonHeap(long maxNonHeap) {
		this.maxNonHeap = maxNonHeap;
	}
}
