package net.sf.elvono.conversation;

import java.security.Principal;

import net.sf.elvono.components.Button;

/**
 * Two checkPermission overloads: one takes the Button itself, the other only a command name.
 */
public interface SecureConversation extends Conversation {

	/**
	 * To check the user action permission on a button.
	 * 
	 * @param command
	 * @param user
	 */
	public boolean checkPermission(Button command, Principal user);

	/**
	 * To check the user action permission on a command name.
	 * 
	 * @param commandName
	 * @param user
	 */
	public boolean checkPermission(String commandName, Principal user);

}
