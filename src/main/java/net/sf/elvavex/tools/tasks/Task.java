/*
 * Base for units of work run by TaskManager. The final run wraps the subclass's compute with
 * lifecycle flags, with start and end callbacks to the manager for JMX registration, and with
 * logging of any Throwable. Flags and the worker thread are volatile because the manager's threads
 * read them while the worker writes them. stop only takes effect where compute polls
 * isStopRequired.
 */
package net.sf.elvavex.tools.tasks;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DurationFormater;

public abstract class Task implements Runnable, TaskMBean {

	private volatile boolean started = false;

	private long beginTime;

	private volatile boolean ended = false;

	private volatile Thread thread;

	private volatile boolean stop = false;

	private volatile boolean abort = false;

	private TaskId taskId;

	private TaskManager taskMgr;

	public Task() {
	}

	public Task(TaskId taskId) {
		setTaskId(taskId);
	}

	@Override
	final public void run() {
		// Kept in a local because finally clears taskMgr before calling onTaskEnd.
		TaskManager mgr = taskMgr;
		try {
			started = true;
			thread = Thread.currentThread();
			if (null != mgr)
				mgr.onTaskStart(this);
			beginTime = System.currentTimeMillis();
			Log.getCurrent().info("Starting " + taskId + ": " + getClass());
			compute();
		} catch (Throwable e) {
			Log.getCurrent().critical("Task error for " + getClass() + "/" + taskId + ": ", e);
		} finally {
			ended = true;
			thread = null;
			taskMgr = null;
			if (null != mgr)
				mgr.onTaskEnd(this);
		}
	}

	protected abstract void compute();

	public final boolean isStarted() {
		return started;
	}

	public final boolean isEnded() {
		return ended;
	}

	@Override
	public abstract String getStatusInformation();

	public final String getRunningGroup() {
		TaskId id = getTaskId();
		return null == id ? null : id.getRunningGroup();
	}

	/**
	 * beginTime is 0 until run starts. After the task ends the value keeps growing, since no end
	 * time is kept.
	 */
	public long getDuration() {
		return System.currentTimeMillis() - beginTime;
	}

	@Override
	public String getDurationString() {
		return DurationFormater.getDurationString(getDuration());
	}

	void setTaskMgr(TaskManager taskMgr) {
		this.taskMgr = taskMgr;
	}

	/**
	 * Also true when the caller or the recorded worker thread is interrupted, so a future
	 * cancelled with interruption counts as a stop request.
	 */
	public boolean isStopRequired() {
		Thread t = thread;
		return stop || (Thread.currentThread().isInterrupted()) || (null!=t && t.isInterrupted());
	}

	public void stop() {
		stop = true;
	}

	public boolean isAbortRequired() {
		return abort;
	}

	public void abort() {
		System.out.println("Aborting " + (null == taskId ? null : taskId.getId()) + " at " + getStatusInformation());
		abort = true;
		Thread t=thread;
		if (!ended && null != t) {
			t.stop();
		}
	}

	public TaskId getTaskId() {
		return taskId;
	}

	public void setTaskId(TaskId taskId) {
		this.taskId = taskId;
	}

	/**
	 * Throws NullPointerException if no TaskId has been set.
	 */
	@Override
	public final String getId() {
		return getTaskId().getId();
	}

	@Override
	public final String getCategory() {
		return getTaskId().getCategory();
	}

	@Override
	public final String getDescription() {
		return getTaskId().getDescription();
	}

}
