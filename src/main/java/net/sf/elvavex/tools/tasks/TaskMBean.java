/*
 * Read-only attributes that JMX shows for each registered running task.
 */
package net.sf.elvavex.tools.tasks;

public interface TaskMBean {

	String getId();

	String getCategory();

	String getDescription();

	String getStatusInformation();

	String getDurationString();
}
