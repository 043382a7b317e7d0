package net.sf.elvono.engine;

/**
 * What a request names: the process id (pid), the task id (tid) and the oid of the pressed
 * button. Built by the PageDecoder from the request parameters; any of them may be null.
 */
public class TaskInfo {

	private String pid;
	private String tid;
	private String buttonId;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getButtonId() {
		return buttonId;
	}

	public void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}

}
