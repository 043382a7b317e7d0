/*
 * Task that shows a process error: a panel keyed "processErrorField" with the comment
 * "processErrorComment", no owning process, and the error passed to setErrorSystem. Its process id
 * and task id are both fixed at "0".
 */
package net.sf.elvono.engine;

import net.sf.elvono.components.containers.WPanel;

public class ErrorTask extends Task {

	/**
	 * id
	 */
	private static final long serialVersionUID = 1L;

	public ErrorTask(Throwable error) {
		super(null, new WPanel("processErrorField"));
		this.getComponent().addComment("processErrorComment");
		this.setErrorSystem(error);
	}

	/*
	 * (non-Javadoc)
	 * @see net.sf.elvono.engine.Task#getPid()
	 */
	@Override
	public String getPid() {
		return "0";
	}

	/*
	 * (non-Javadoc)
	 * @see net.sf.elvono.engine.Task#getTid()
	 */
	@Override
	public String getTid() {
		return "0";
	}

}
