/*
 * Holds one shared set of admin notices: a general message, a parameter message and a flag that
 * marks user access as disabled, reached through a lazily created single instance. render writes
 * each non-empty message to the given writer as a one-cell HTML table, using the class messenger
 * or messengerParameter.
 */
package net.sf.elvono.extensions.conversation;

import net.sf.elvono.laf.TextWriter;

public class AdminMessages {
	private static AdminMessages instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized AdminMessages getInstance() {
		if (instance == null) {
			instance = new AdminMessages();
		}
		return instance;
	}

	private String message = "";

	private String parametreMessage = "";

	private boolean usersAccessDisabled = false;

	public String getMessage() {
		return message;
	}

	public void setMessage(String text) {
		this.message = text;
	}

	public String getParametreMessage() {
		return parametreMessage;
	}

	public void setParametreMessage(String text) {
		this.parametreMessage = text;
	}

	public void render(TextWriter out) {
		String message = getMessage();
		// A null or empty message writes nothing, so an unset notice adds no empty table to the
		// page.
		if (message != null && message.length() > 0) {
			out.write("\n<br><table><tr><td><span class='messenger'>");
			out.write(message);
			out.write("</span></td></tr></table>");
		}
		String parametreMessage = getParametreMessage();
		if (parametreMessage != null && parametreMessage.length() > 0) {
			out.write("\n<br><table><tr><td><span class='messengerParameter'>");
			out.write(parametreMessage);
			out.write("</span></td></tr></table>");
		}
	}

	public boolean isUsersAccessDisabled() {
		return usersAccessDisabled;
	}

	public void setUsersAccessDisabled(boolean disableUserAccess) {
		this.usersAccessDisabled = disableUserAccess;
	}

}
