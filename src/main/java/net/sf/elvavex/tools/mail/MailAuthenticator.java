package net.sf.elvavex.tools.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives a fixed user and password to the mail server.
 */
public class MailAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public MailAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
