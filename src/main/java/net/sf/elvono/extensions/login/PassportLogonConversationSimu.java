/*
 * Simulator logon: the login name is taken from a text field, put on the current process as its
 * principal, then checked by name through the inherited check against the process manager's user
 * manager.
 */
package net.sf.elvono.extensions.login;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.transitions.LogonAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.security.UserPrincipal;

public class PassportLogonConversationSimu extends PassportLogonConversation
{
	/**
	 * Cas particulier du simulateur : le login est lu dans le champ fourni.
	 */
	public Transition start( WComponent fieldSimu)
	{
		// Stored so that a later pop() returns a LogonAction carrying this field.
		field = fieldSimu;
		// The field must be a WTextField, or this cast throws ClassCastException.
		String login = ((WTextField)fieldSimu).getInputValue();
		// Taken from the process manager instead of relying on setUserManager having been called.
		userManager = ProcessManager.getCurrentProcess().getProcessManager().getUserManager();
		// Set before the check so that the next line reads the same principal back, and so that a
		// later base start() treats the process as already logged on.
		ProcessManager.getCurrentProcess().setUserPrincipal( new UserPrincipal(login));
		// A SecurityException from the check is not caught here and reaches the caller.
		return new LogonAction(fieldSimu,  checkLogon(ProcessManager.getCurrentProcess().getUserPrincipal()));
	}
}
