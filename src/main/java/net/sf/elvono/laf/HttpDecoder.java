/*
 * Turns one submitted request into framework actions. getTaskInfo removes pid, tid and the first
 * parameter starting with BUTTON_IDENTIFIER from the parameter map. decodeField then finds the
 * pressed component among the oids memorized by the top container. When that component is a
 * Button, it clears previous errors and passes each submitted field value and uploaded file to the
 * registered UI.
 */
package net.sf.elvono.laf;

import java.util.Locale;
import java.util.Map;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.WFileUpload2;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.engine.TaskInfo;
import net.sf.elvono.laf.servlet.ControllerServlet;

import org.apache.commons.fileupload.FileItem;

public class HttpDecoder implements PageDecoder {

	public HttpDecoder() {
	}

	@SuppressWarnings("unchecked")
	public Button decodeField(String selectedButtonId, WComponent component, ControllerServlet.ParamsInRequest parameters, Locale locale) {
		// Get pressed button
		if (ElvoNoLogger.DEBUG_DECODER)
			ElvoNoLogger.info("Decode: button " + selectedButtonId + " in comp " + component);
		// Oid lookups go through the top container, so a component not attached to one fails here.
		WComponent topParent = component.getTopParent();
		if (topParent == null)
			throw new RuntimeException("Unable to find top parent for " + component);
		WComponent selectedComponent = WComponentUI.getField(topParent, selectedButtonId);
		if (ElvoNoLogger.DEBUG_DECODER)
			ElvoNoLogger.info("Decode: selected component -> " + selectedComponent);
		// An unknown or null button id falls back to the component itself, which is then wrapped
		// as a Button below without decoding any input.
		if (selectedComponent == null)
			selectedComponent = component;
		Button selectedButton = null;
		if (selectedComponent instanceof Button) {
			selectedButton = (Button) selectedComponent;

			// Purge previous errors
			selectedComponent.getTopParent().clearErrors();

			// Get input text values
			for (Map.Entry<String, String[]> entry : parameters.getParameterMap().entrySet()) {
				String key = entry.getKey();
				// Only parameters named with FIELD_IDENTIFIER carry field values; other parameters
				// are ignored.
				if (key.startsWith(WComponentUI.FIELD_IDENTIFIER)) {
					WComponent field = WComponentUI.getField(component, key);
					// Upload fields are skipped here because their content arrives through
					// getFileItems in the second loop.
					if (!(field instanceof WFileUpload2)) {
						WModelField<?> primitive = (WModelField<?>) field;
						if (primitive == null) {
							ElvoNoLogger.error("Primitive not found for " + key
									+ ". \n Perhaps a subcomponent returned instead of it's top parent");
						} else {
							// Only the first submitted value of each parameter is decoded, using
							// the caller's locale.
							LookAndFeel.getInstance().getUI(primitive).decodeInputText(primitive, entry.getValue()[0], locale, true);
						}
					}
				}
			}

			// Get uploaded files
			if (parameters.getFileItems() != null) {
				for (Map.Entry<String, FileItem> entry : parameters.getFileItems().entrySet()) {
					String key = entry.getKey();
					if (key.startsWith(WComponentUI.FIELD_IDENTIFIER)) {
						WComponent field = WComponentUI.getField(component, key);
						WModelField<?> primitive = (WModelField<?>) field;
						if (primitive == null) {
							ElvoNoLogger.error("Primitive not found for " + key
									+ ". \n Perhaps a subcomponent returned instead of it's top parent");
						} else {
							LookAndFeel.getInstance().getUI(primitive).decodeInputFile(primitive, entry.getValue(), locale, true);
						}
					}
				}
			}
		} else {
			selectedButton = new Button(selectedComponent);
		}
		return selectedButton;
	}

	/**
	 * Returns the first button parameter name found, cut before its first dot: for example "B12.x"
	 * gives "B12"; map iteration order decides which one wins if several are present.
	 */
	private String getActionId(Map<String, String[]> parameters) {
		for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
			String id = entry.getKey();
			if (id.startsWith(WComponentUI.BUTTON_IDENTIFIER)) {
				if (id.indexOf(".") != -1)
					return id.substring(0, id.indexOf("."));
				return id;
			}
		}
		return null;
	}

	/**
	 * Removes the key from the caller's map, so that map must be mutable, and returns the first
	 * value or null when the key is absent.
	 */
	private String purgeKey(Map<String, String[]> parameters, String key) {
		String[] strings = parameters.get(key);
		parameters.remove(key);
		return (strings != null) ? strings[0] : null;
	}

	public TaskInfo getTaskInfo(Map parameters) {
		TaskInfo taskInfo = new TaskInfo();

		taskInfo.setPid(purgeKey(parameters, "pid"));
		taskInfo.setTid(purgeKey(parameters, "tid"));

		purgeAction(taskInfo, parameters);

		return taskInfo;
	}

	private void purgeAction(TaskInfo taskInfo, Map<String, String[]> parameters) {
		String actionKey = getActionId(parameters);
		if (actionKey != null) {
			taskInfo.setButtonId(actionKey);
			parameters.remove(actionKey);
		}
	}

	public void clear() {
	}
}
