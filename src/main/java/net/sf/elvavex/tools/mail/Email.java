package net.sf.elvavex.tools.mail;

import java.util.Locale;
import java.util.Objects;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * An e-mail address with an optional display name, read from "name &lt;address&gt;" or a bare
 * address. Two Emails are equal when their addresses are, ignoring case.
 */
public class Email {

	private final String mail;
	private final String name;

	/**
	 * @param address "address" or "name &lt;address&gt;"; a text that is no address is kept as
	 *            given (sending to it fails)
	 */
	public Email(String address) {
		String parsedMail = address;
		String parsedName = null;
		if (null != address) {
			try {
				InternetAddress internetAddress = new InternetAddress(address);
				parsedMail = internetAddress.getAddress();
				parsedName = internetAddress.getPersonal();
			} catch (AddressException e) {
				// adresse invalide : gardée telle quelle
			}
		}
		this.mail = parsedMail;
		this.name = parsedName;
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
