/*
 * Logon conversation that must be handed the UserManager it checks credentials against.
 */
package net.sf.elvono.extensions.login;

import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.security.UserManager;

public interface ILogonConversation extends Conversation
{
   abstract public void setUserManager( UserManager userManager);
}
