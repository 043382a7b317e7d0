/*
 * Shows a bug-report panel in which every field is read-only: the logged-in user, the running
 * application, the support address and the sender name. The last two come from the constructor.
 * start builds the panel and keeps the fields. The only button carries Button.EXIT_ACTION, and
 * exit leaves the conversation through the listener set in the constructor.
 */
package net.sf.elvono.extensions.conversation;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;

public class BugReportConversation extends AbstractConversation {

	private WTextField login;

	private WTextField appli;

	private WTextField sendTo;

	private WTextField supportSenderWT;

	private final String supportMel;
	private final String supportSender;

	public BugReportConversation(String supportMel, String supportSender,
			ConversationListener conversationListener) {
		super();
		this.setExitListener(conversationListener);
		this.supportMel = supportMel;
		this.supportSender = supportSender;
	}

	@Override
	public Transition start() {
		WPanel menu = new WPanel("Report Bug");
		login = new WTextField("Logged As");
		login.setEditable(false);
		login.setValue(getUser());
		menu.add(login);
		appli = new WTextField("Launched appli");
		appli.setEditable(false);
		appli.setValue(getApplicationName());
		menu.add(appli);
		sendTo = new WTextField("Report to");
		sendTo.setEditable(false);
		sendTo.setValue(supportMel);
		menu.add(sendTo);
		supportSenderWT = new WTextField("Sender");
		supportSenderWT.setEditable(false);
		supportSenderWT.setValue(supportSender);
		menu.add(supportSenderWT);

		// The panel offers no send action; cancel is its only button.
		menu.addButton(new Button(ElvoNoBundle.cancel,
				Button.EXIT_ACTION).addStyle(Styles.CANCEL,Styles.DOUBLE_LINE_BREAK_BEFORE));
		return menu;
	}

	public Transition exit() {
		// Leaves this conversation and returns the transition produced by invoking its exit
		// listener.
		return exitConversationAndInvoke().exit();
	}
}
