/*
 * Runs a fixed batch of tasks on its own thread through a bounded pool, with a per-task and an
 * overall time limit. Settings and add are allowed only before start. On start, tasks move into
 * the executor, each paired with its future in futures, which the main loop, the status thread and
 * the queue comparator read concurrently. The loop waits on each future in submission order and
 * cancels those that time out. It then asks tasks still running to stop and aborts them a second
 * later.
 */
package net.sf.elvavex.tools.tasks;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.threads.NamedThreadFactory;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.text.Message;

public class TaskManager extends Thread {

	/**
	 * Shared across instances to give each manager a distinct number for its thread and log names.
	 */
	private static final AtomicInteger counter = new AtomicInteger(0);

	private final int id;

	private Message message;

	private final int maxThreads;

	private final List<Task> toRun = new ArrayList<>();

	/**
	 * Copy-on-write because the status thread and the comparator iterate it while doRun appends.
	 */
	private final List<TaskWithFuture> futures = new CopyOnWriteArrayList<>();

	private boolean priorityToOtherGroups = false;

	private long beginTime = 0, endTime = 0;

	/**
	 * With the defaults the whole run is limited to one hour and each task wait to one minute.
	 */
	private long maxRunTime = 1;

	private TimeUnit maxRunTimeUnit = TimeUnit.HOURS;

	private long maxTaskRunTime = 1;

	private TimeUnit maxTaskRunTimeUnit = TimeUnit.MINUTES;

	private long statusRefreshInterval = 30_000L;

	private String logCategory = "";

	private final MBeanServer mbs;

	private boolean withLog = true;

	public TaskManager(int maxThreads, long maxRunTime, long maxTaskRunTime, TimeUnit unit) {
		this(maxThreads);
		withMaxRunTime(maxRunTime, unit);
		withMaxTaskRunTime(maxTaskRunTime, unit);
	}

	public TaskManager(int maxThreads) {
		id = counter.incrementAndGet();
		setName("TaskManager-" + id + "-Main");

		// At least one worker: 0 or a negative count becomes 1.
		maxThreads = Math.max(1, maxThreads);
		Log.getCurrent().info("Initialize with max threads = " + maxThreads);
		this.maxThreads = maxThreads;

		mbs = ManagementFactory.getPlatformMBeanServer();
	}

	public TaskManager withLogCategory(String logCategory) {
		checkNotStarted();
		this.logCategory = logCategory;
		return this;
	}

	public TaskManager withPriorityToOtherGroups(boolean priorityToOtherGroups) {
		checkNotStarted();
		this.priorityToOtherGroups = priorityToOtherGroups;
		return this;
	}

	public TaskManager withMaxRunTime(long maxRunTime, TimeUnit unit) {
		checkNotStarted();
		if (maxRunTime <= 0)
			throw new IllegalArgumentException("must be > 0");
		this.maxRunTime = maxRunTime;
		this.maxRunTimeUnit = Objects.requireNonNull(unit);
		return this;
	}

	public TaskManager withMaxTaskRunTime(long maxTaskRunTime, TimeUnit unit) {
		checkNotStarted();
		if (maxTaskRunTime <= 0)
			throw new IllegalArgumentException("must be > 0");
		this.maxTaskRunTime = maxTaskRunTime;
		this.maxTaskRunTimeUnit = Objects.requireNonNull(unit);
		return this;
	}

	public TaskManager withStatusRefreshInterval(long statusRefreshInterval, TimeUnit unit) {
		checkNotStarted();
		if (statusRefreshInterval <= 0)
			throw new IllegalArgumentException("must be > 0");
		// Stored in milliseconds for Thread.sleep; for example, 2 SECONDS becomes 2000.
		this.statusRefreshInterval = unit.toMillis(statusRefreshInterval);
		return this;
	}

	public void add(Task run) {
		checkNotStarted();
		toRun.add(run);
	}

	public void add(Runnable run) {
		checkNotStarted();
		toRun.add(new RunnableTask(run));
	}

	private void checkNotStarted() {
		// Any state other than NEW means start was called, after which toRun is consumed and the
		// settings are read by the running thread.
		if (getState() != Thread.State.NEW)
			throw new IllegalStateException("TaskManager has already been started");
	}

	/**
	 * Collects started, unended tasks whose future is pending or cancelled. A cancelled future
	 * counts as done, but cancel(true) only interrupts the worker, so the task may still be
	 * executing.
	 */
	private List<Task> getRunningTasks() {
		List<Task> runnings = new ArrayList<>();
		for (TaskWithFuture tf : futures) {
			Task task = tf.getTask();
			if (task.isStarted() && !task.isEnded()) {
				Future<?> f = tf.getFuture();
				if (!f.isDone() || f.isCancelled()) {
					runnings.add(task);
				}
			}
		}
		return runnings;
	}

	public void onTaskStart(Task task) {
		TaskId id = task.getTaskId();
		ObjectName name = null == id ? null : id.getObjectName();
		if (null == name)
			return;
		// A name that is already registered is ignored, so of two tasks sharing a name only the
		// first one started is visible.
		try {
			mbs.registerMBean(task, name);
		} catch (InstanceAlreadyExistsException e) {
		} catch (Exception e) {
			Log.getCurrent().error("", e);
		}
	}

	public void onTaskEnd(Task task) {
		TaskId id = task.getTaskId();
		ObjectName name = null == id ? null : id.getObjectName();
		if (null == name)
			return;
		try {
			mbs.unregisterMBean(name);
		} catch (InstanceNotFoundException e) {
		} catch (Exception e) {
			Log.getCurrent().error("", e);
		}
	}

	@Override
	public void run() {
		// Log.closeCurrent runs in finally, so the log set here is closed even if doRun throws.
		Log.setCurrent("_THREADS-" + id, logCategory);
		try {
			doRun();
		} finally {
			Log.closeCurrent();
		}
	}

	private void doRun() {

		if (toRun.isEmpty()) {
			Log.getCurrent().info("No tasks in manager, nothing to do. Exiting");
			return;
		}

		beginTime = System.currentTimeMillis();

		if (withLog) {
			Log.getCurrent().info("Running...");
			// Daemon, so it never keeps the JVM alive. It leaves its loop after its next sleep
			// once this thread has ended.
			Thread statusThread = new Thread(new StatusChecker(), "TaskManager-" + id + "-Status");
			statusThread.setDaemon(true);
			statusThread.start();
		}

		List<Task> list = new ArrayList<Task>(toRun);
		toRun.clear();

		int nbThreads = maxThreads;
		// Pool size is the smaller of maxThreads and the task count; for example, 8 allowed and 3
		// tasks give 3 workers.
		if (list.size() < nbThreads) {
			nbThreads = list.size();
		}

		ThreadFactory threadFactory = new NamedThreadFactory("TaskManager-" + id + "-Worker", false);

		BlockingQueue<Runnable> queue;

		if (priorityToOtherGroups) {
			// Ordered by TaskComparator. The initial capacity only sizes the backing array, which
			// grows as needed.
			queue = new PriorityBlockingQueue<>(nbThreads * 2, new TaskComparator());
		} else {
			queue = new LinkedBlockingQueue<>();
		}

		// Core and maximum sizes are equal, so the pool never exceeds nbThreads and extra tasks
		// wait in the queue.
		ExecutorService executor = new MyThreadPoolExecutor(nbThreads, nbThreads, 0L, TimeUnit.MILLISECONDS, queue, threadFactory);

		for (Task task : list) {
			// Links the task to this manager so that its run calls onTaskStart and onTaskEnd.
			task.setTaskMgr(this);
			// The cast holds because MyThreadPoolExecutor.newTaskFor returns this class's
			// FutureTask.
			FutureTask future = (FutureTask) executor.submit(task);
			futures.add(new TaskWithFuture(task, future));
		}

		executor.shutdown();

		List<TaskWithFuture> timeouts = new ArrayList<>();

		boolean killAll = false;
		// Each get waits up to maxTaskRunTime from the moment it is called, not from the task's
		// start, so a task queued behind others can run longer. The overall limit is checked only
		// between waits.
		for (TaskWithFuture tf : futures) {
			if (isOutOfTime()) {
				killAll = true;
				break;
			}
			Task task = tf.getTask();
			Future<?> future = tf.getFuture();
			try {
				future.get(maxTaskRunTime, maxTaskRunTimeUnit);
			} catch (TimeoutException te) {
				Log.getCurrent().critical("Ask task " + task.getTaskId() + " to stop after " + maxTaskRunTime + " " + maxTaskRunTimeUnit);
				// Interrupts the worker and sets the stop flag, then records the task; it may keep
				// running if compute ignores both.
				future.cancel(true);
				task.stop();
				timeouts.add(tf);
			} catch (ExecutionException ee) {
				Log.getCurrent().critical("Error while executing task :" + task.getClass() + "-" + task.getId(), ee);
			} catch (InterruptedException ie) {
				killAll = true;
				break;
			}
		}

		// Drops queued tasks that never started and interrupts all workers.
		executor.shutdownNow();

		if (killAll) {
			Log.getCurrent().critical("Max running time is over: exiting " + (System.currentTimeMillis() - beginTime) + "ms > " + maxRunTimeUnit.toMillis(maxRunTime) + "ms");
		}

		for (TaskWithFuture tf : futures) {
			Task task = tf.getTask();
			if (!task.isStarted()) {
				Log.getCurrent().critical("Task :" + task.getClass() + "-" + task.getTaskId() + " was not executed due to timeout");
			}
		}

		// Ask still running tasks to stop, then give them a second before aborting them
		List<Task> runningTasks = getRunningTasks();
		if (!runningTasks.isEmpty()) {
			for (Task task : runningTasks) {
				task.stop();
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {}
			runningTasks = getRunningTasks();
		}

		for (Task task : runningTasks) {
			// Each abort is guarded so that one failing task does not prevent aborting the rest.
			try {
				Log.getCurrent().critical("Force task " + task.getTaskId() + " to stop after " + maxTaskRunTime + " " + maxTaskRunTimeUnit);
				task.stop();
				task.abort();
			} catch (Throwable t) {
				Log.getCurrent().critical("", t);
			}
		}

		endTime = System.currentTimeMillis();

		if (withLog) {
			Log.getCurrent().info("Ended after " + (endTime - beginTime) / 1000 + " s");
		}
	}

	private boolean isOutOfTime() {
		// True once the time elapsed since beginTime exceeds the limit; for example, the default 1
		// hour is 3600000 ms.
		return (System.currentTimeMillis() - beginTime) > maxRunTimeUnit.toMillis(maxRunTime);
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		checkNotStarted();
		this.message = message;
	}

	public boolean isWithLog() {
		return withLog;
	}

	public void setWithLog(boolean withLog) {
		checkNotStarted();
		this.withLog = withLog;
	}

	/**
	 * Called from the status thread. When message is set, it is cleared and refilled so it shows
	 * the latest snapshot alongside the log.
	 */
	private void showStatus() {
		if (!withLog)
			return;
		long notStarted = futures.stream().filter(tf -> !tf.getTask().isStarted()).count();
		List<Task> runnings = getRunningTasks();
		int runningCount = runnings.size();
		if (message != null) {
			message.clear();
			message.addWarning("To Run: " + notStarted + " process on " + maxThreads + " slots");
			message.addWarning("Actually " + runningCount + " running");
		}
		Log.getCurrent().info("To Run: " + notStarted + " process on " + maxThreads + " slots");
		Log.getCurrent().info("Actually " + runningCount + " running");
		int i = 0;
		for (Task task : runnings) {
			TaskId taskId = task.getTaskId();
			Object shownId = null == taskId ? null : taskId.getId();
			if (message != null) {
				message.addText(i + ": Duration:" + task.getDurationString() + " Id:" + shownId + " - " + task.getStatusInformation());
			}
			Log.getCurrent().info(i + ": Duration:" + task.getDurationString() + " Id:" + shownId + " - " + task.getStatusInformation());
			i++;
		}
	}

	private class StatusChecker implements Runnable {
		@Override
		public void run() {
			TaskManager tm = TaskManager.this;
			Log.setCurrent("_THREADS-Status-" + tm.id, logCategory);
			try {
				// Refreshes until the manager thread ends; an interrupt during the sleep also ends
				// the loop.
				while (tm.isAlive()) {
					showStatus();
					try {
						Thread.sleep(statusRefreshInterval);
					} catch (InterruptedException ie) {
						break;
					}
				}
			} finally {
				Log.closeCurrent();
			}
		}
	}

	private static class MyThreadPoolExecutor extends ThreadPoolExecutor {
		public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		}

		// Wraps the task so that the queue comparator can reach it
		@Override
		protected FutureTask newTaskFor(Runnable runnable, Object value) {
			// Only Task instances can be submitted to this pool; anything else fails the cast with
			// ClassCastException.
			return new FutureTask((Task) runnable);
		}
	}

	/**
	 * Shadows java.util.concurrent.FutureTask to keep a typed handle on the task; the result is
	 * always null.
	 */
	private static class FutureTask extends java.util.concurrent.FutureTask<Object> {
		private final Task task;

		public FutureTask(Task task) {
			super(task, null);
			this.task = task;
		}

		public Task getTask() {
			return task;
		}
	}

	/**
	 * Pairs each submitted task with its future so the loop can wait on it and cancel it while the
	 * task's own flags stay readable.
	 */
	private static class TaskWithFuture {
		private final Task task;

		private final Future<?> future;

		public TaskWithFuture(Task task, Future<?> future) {
			this.task = task;
			this.future = future;
		}

		public Task getTask() {
			return task;
		}

		public Future<?> getFuture() {
			return future;
		}
	}

	private class TaskComparator implements Comparator<Runnable> {
		@Override
		public int compare(Runnable o1, Runnable o2) {
			// Queued items are this FutureTask; with any other mix the two compare as equal.
			if (o1 instanceof FutureTask && o2 instanceof FutureTask)
				return compareTask(((FutureTask) o1).getTask(), ((FutureTask) o2).getTask());
			if (o1 instanceof Task && o2 instanceof Task)
				return compareTask((Task) o1, (Task) o2);
			return 0;
		}
	}

	/**
	 * Orders by running group through ObjectUtils.compareObject; groups that equals reports as the
	 * same compare as equal. The later test runs only when compareObject gives 0 for different
	 * groups. It puts a task whose group has no running task ahead of one whose group has, since
	 * false sorts before true and the queue takes the smallest first.
	 */
	protected int compareTask(Task t1, Task t2) {
		String rg1 = t1.getRunningGroup();
		String rg2 = t2.getRunningGroup();
		if (ObjectUtils.equals(rg1, rg2))
			return 0;
		int c = ObjectUtils.compareObject(rg1, rg2);
		if (c != 0)
			return c;
		List<Task> runningTasks = getRunningTasks();
		if (runningTasks.isEmpty())
			return 0;
		Set<String> runningGroups = runningTasks.stream().map(Task::getRunningGroup).collect(Collectors.toSet());
		boolean b1 = runningGroups.contains(t1.getRunningGroup());
		boolean b2 = runningGroups.contains(t2.getRunningGroup());
		return Boolean.compare(b1, b2);
	}

}
