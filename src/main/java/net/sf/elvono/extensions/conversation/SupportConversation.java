package net.sf.elvono.extensions.conversation;

import net.sf.elvavex.tools.mail.MessageException;
import net.sf.elvavex.tools.mail.MessageSender;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.styles.Styles;

/**
 * Form for mailing a support message. The user fills in sender address, phone and message, while
 * login and recipient are shown without editing.
 */
public class SupportConversation extends AbstractConversation {

	private WTextField from;

	private WTextField phone;

	private WTextField login;

	private WTextField to;

	private WTextField message;

	private final String supportServer;

	private final String supportMel;

	private final String supportSender;

	public SupportConversation(String supportServer, String supportMel, String supportSender,
			ConversationListener conversationListener) {
		super();
		this.setExitListener(conversationListener);
		this.supportServer = supportServer;
		this.supportMel = supportMel;
		this.supportSender = supportSender;
	}

	@Override
	public Transition start() {

		WPanel menu = new WPanel("support");

		from = new WTextField("supportFrom");
		from.setEditable(true);
		from.setColumns(50);
		from.setRequired(true);
		menu.add(from);

		phone = new WTextField("supportPhone");
		phone.setEditable(true);
		phone.setRequired(true);
		menu.add(phone);

		login = new WTextField("supportLoggedAs");
		login.setEditable(false);
		login.setValue(getUser());
		menu.add(login);
		to = new WTextField("supportTo");
		to.setEditable(false);
		to.setValue(supportMel);
		menu.add(to);
		message = new WTextField("supportMessage");
		message.addComment("supportMessageComment");
		message.setEditable(true);
		message.setRequired(true);
		message.setColumns(50);
		message.setRows(10);
		menu.add(message);

		menu.addButton(new Button("supportSend").addStyle(Styles.OK));
		menu.addButton(new Button("exit").addStyle(Styles.CANCEL));
		return menu;
	}

	/**
	 * Builds an HTML body from the form and mails it to the recipient shown on the form. Values
	 * typed by the user are escaped because the body is HTML. A MessageException is shown as an
	 * error on the form; otherwise the confirmation panel is returned. A form with errors (a
	 * required field left empty) is shown again and nothing is sent.
	 */
	public Transition supportSend(WPanel input) {
		if (input.hasErrors())
			return input.getTopParent();
		StringBuffer body = new StringBuffer();
		body.append("<br/><b>Pour l'application:</b> " + this.getApplicationName());
		body.append("<br/><b>De:</b> " + escapeHtml(from.getValue()));
		body.append("<br/><b>Login:</b> " + escapeHtml(login.getValue()));
		body.append("<br/><b>Tel:</b> " + escapeHtml(phone.getValue()));
		body.append("<br/><br/><b>Message:</b><br/>" + escapeHtml(message.getValue()));
		try {

			MessageSender.getInstance().sendMessage( 
					supportServer, supportSender, 
					"Message support pour "
							+ this.getApplicationName(), body.toString(), to.getValue());
		} catch (MessageException e) {
			return buildError(input, e);
		}
		WPanel ok = new WPanel("support");
		ok.add(new WMessageBloc("message", new MessageBloc("supportSendOk")));
		ok.addButton(new Button("exit").addStyle(Styles.CANCEL));

		return ok;
	}

	public Transition exit() {
		return exitConversationAndInvoke().exit();
	}

	/**
	 * Escapes the five HTML-special characters. A null value becomes the text "null" through
	 * String.valueOf. For example, a<b & "c" gives a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
