package net.sf.elvono.crud.conversation;

import net.sf.elvono.components.ActionEvent;

/**
 * Interface permettant de marquer un sous objet de conversation afin 
 * de le configurer avec la conversation courante
 */
public interface ActionEventConversationable {
	
	/**
	 * Configuration
	 * @param event 
	 */
	public void setActionEvent (ActionEvent event);
}
