package net.sf.elvavex.tools.mail;

import java.util.Locale;
import java.util.Objects;

/**
 * An e-mail address with an optional display name. Two Emails are equal when their addresses
 * are, ignoring case.
 */
public class Email {

	private final String mail;
	private final String name;

	public Email(String mail) {
		this(mail, null);
	}

	public Email(String mail, String name) {
		this.mail = mail;
		this.name = name;
	}

	public String getMail() {
		return mail;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Email && Objects.equals(key(), ((Email) o).key());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key());
	}

	private String key() {
		return null == mail ? null : mail.toLowerCase(Locale.ROOT);
	}
}
