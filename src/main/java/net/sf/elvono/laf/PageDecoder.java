package net.sf.elvono.laf;

import java.util.Locale;
import java.util.Map;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.engine.TaskInfo;
import net.sf.elvono.laf.servlet.ControllerServlet;

public interface PageDecoder {
	/**
	 * Decode the submitted form into the fields of the component's top level
	 * container and resolve the pushed button
	 * 
	 * @param selectedButton
	 *            Oid of the pushed button
	 * @param component
	 *            Component concerned with the submitted form
	 * @param form
	 *            Submitted form
	 * @param locale
	 *            Locale used to decode values
	 * @return A button representing the pushed button
	 */
	Button decodeField(String selectedButton, WComponent component, ControllerServlet.ParamsInRequest form, Locale locale);

	/**
	 * Get id component and invoke the correct method to respond to action
	 * 
	 * @param parameters
	 *            parameters sent by client
	 * @return TaskInfo relative to this action
	 */
	TaskInfo getTaskInfo(Map parameters);
	
}
