/*
 * Adapts a plain Runnable into a Task, taking its id from the runnable's hash and its category
 * from the runnable's class name.
 */
package net.sf.elvavex.tools.tasks;

public class RunnableTask extends Task {

	private final Runnable r;

	public RunnableTask(Runnable r) {
		this.r = r;
		setTaskId(new TaskId(r.hashCode() + "", r.getClass().getSimpleName(), "Execution",System.identityHashCode(this)+"",getClass()));
	}

	@Override
	protected void compute() {
		r.run();
	}

	@Override
	public String getStatusInformation() {
		return "Run " + r;
	}

}
