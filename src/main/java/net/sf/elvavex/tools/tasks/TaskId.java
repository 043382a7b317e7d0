/*
 * Holds a task's identity and derives from it the JMX ObjectName under which TaskManager registers
 * the running task. The name is built once in the constructor, so later setId or setCategory calls
 * do not change it. The running group, used to order queued tasks, defaults to the id.
 */
package net.sf.elvavex.tools.tasks;

import javax.management.ObjectName;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.TextUtils;

public class TaskId {

	private String id, runningGroup, category, description, instanceId;

	private boolean locked;

	private ObjectName objectName;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Uses the id as category, description and process id alike.
	 */
	public TaskId(String id, Class<?> owner) {
		this(id, id, id, id, owner);
	}

	public TaskId(String id, String category, String description, String processId, Class<?> owner) {
		setLocked(false);
		setId(id);
		setCategory(category);
		setDescription(description);
		setInstanceId(Runtime.getRuntime().hashCode() + " " + processId);
		String jmxName = "";
		try {
			String jmxCategory = getCategory();

			jmxCategory = TextUtils.removeChar(jmxCategory, ':');

			String jmxId = TextUtils.removeChar(getId(), ':');

			// Colons are removed because ObjectName uses ':' to split the domain from the keys.
			// For example, package a.b with category "Execution" and id "42" gives
			// "a.b.Execution:type=42".
			jmxName = owner.getPackage().getName() + "." + jmxCategory + ":type=" + jmxId;

			setObjectName(new ObjectName(jmxName));
		} catch (Exception e) {
			// On failure objectName stays null and the manager skips registering this task.
			Log.getCurrent().error("JMX error on " + jmxName, e);
		}
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@Override
	public String toString() {
		return id + "(" + getInstanceId() + "): " + getDescription();
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public void setObjectName(ObjectName objectName) {
		this.objectName = objectName;
	}

	public String getRunningGroup() {
		// Without an explicit group, each id forms its own group.
		if (runningGroup == null) {
			return getId();
		}
		return runningGroup;
	}

	public TaskId setRunningGroup(String runningGroup) {
		this.runningGroup = runningGroup;
		return this;
	}

	@Deprecated
	public void setThreadGroup(String threadGroup) {
		setRunningGroup(threadGroup);
	}
}
