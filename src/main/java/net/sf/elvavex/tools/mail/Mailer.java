package net.sf.elvavex.tools.mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail over SMTP. The host may carry a port: "host" or "host:port" (25 by default).
 */
public class Mailer {

	private final String host;
	private String sender;
	private String subject;
	private boolean requireNotification;
	private Multipart body;

	public Mailer(String host) {
		this.host = host;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * @param subject the subject, already MIME-encoded when it is not plain ASCII
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setRequireNotification(boolean requireNotification) {
		this.requireNotification = requireNotification;
	}

	public void setBody(Multipart body) {
		this.body = body;
	}

	/**
	 * @param replyTo the address answers and read receipts go to
	 * @param cc may be null
	 * @param bcc may be null
	 */
	public void send(Email replyTo, Set<Email> to, Set<Email> cc, Set<Email> bcc) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(smtpProperties(host)));
		message.setFrom(new InternetAddress(sender));
		InternetAddress replyAddress = toAddress(replyTo);
		message.setReplyTo(new Address[] { replyAddress });
		addRecipients(message, Message.RecipientType.TO, to);
		addRecipients(message, Message.RecipientType.CC, cc);
		addRecipients(message, Message.RecipientType.BCC, bcc);
		message.setSubject(subject);
		if (requireNotification) {
			message.setHeader("Disposition-Notification-To", replyAddress.toString());
		}
		message.setSentDate(new Date());
		message.setContent(body);
		Transport.send(message);
	}

	/**
	 * @return the JavaMail settings of the SMTP host "host" or "host:port"
	 */
	public static Properties smtpProperties(String host) {
		Properties properties = new Properties();
		if (null != host) {
			int colon = host.lastIndexOf(':');
			if (colon > 0) {
				properties.setProperty("mail.smtp.port", host.substring(colon + 1));
				host = host.substring(0, colon);
			}
			properties.setProperty("mail.smtp.host", host);
		}
		return properties;
	}

	private static void addRecipients(MimeMessage message, Message.RecipientType type, Set<Email> emails)
			throws MessagingException, UnsupportedEncodingException {
		if (null != emails) {
			for (Email email : emails) {
				message.addRecipient(type, toAddress(email));
			}
		}
	}

	private static InternetAddress toAddress(Email email) throws AddressException, UnsupportedEncodingException {
		if (null == email.getName() || email.getName().isEmpty()) {
			return new InternetAddress(email.getMail());
		}
		return new InternetAddress(email.getMail(), email.getName(), "UTF-8");
	}
}
