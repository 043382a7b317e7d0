package net.sf.elvono.crud.conversation;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.crud.CrudConversation;

public interface ConversationButtonConfigurator {

	/**
	 * The kinds of buttons that can be configured
	 */
	public enum ButtonType {
		VIEW, CREATE, EDIT, DELETE, SAVE, BACK, EXPORT, PRINT, CHOOSE, CUSTOM
	}

	/**
	 * Returns the configured button given an action and the button currently displayed.
	 * @param action
	 * @param conversation
	 * @param button
	 * @param context
	 * @return the new button that will be used (or null to hide)
	 */
	public Button configureButton(ButtonType action, CrudConversation<?> conversation, Button button, WComponent context);

}
