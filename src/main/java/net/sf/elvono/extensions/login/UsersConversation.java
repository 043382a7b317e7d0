/*
 * Secure conversation whose start shows a panel titled "users" holding only a button labelled
 * "exit" with the cancel style. exit() returns BasicActions.Exit.
 */
package net.sf.elvono.extensions.login;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.styles.Styles;

public class UsersConversation extends AbstractConversation implements SecureConversation
{

	@Override
	public Transition start()
	{
		return showUsers();
	}

	public Transition showUsers()
	{
		WPanel menu=new WPanel("users");
		menu.addButton(new Button("exit").addStyle(Styles.CANCEL));
		return menu;
	}

	public Transition exit()
	{
		return BasicActions.Exit;
	}
}
