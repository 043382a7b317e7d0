package net.sf.elvavex.tools.mail;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A mail to send through an {@link IMailSender}: the SMTP host asked for, and the arguments of
 * {@link IMailSender#send}; the Predicate&lt;SendMail&gt; matchers (HaveHost...) test it to choose
 * the sender.
 */
public class SendMail {

	public enum EReceiverType {
		TO, CC, BCC
	}

	public enum EContentType {
		SUBJECT, TEXT, HTML
	}

	private final String host;
	private final Email sender;
	private final Optional<Email> replyTo;
	private final Map<EReceiverType, Set<Email>> receivers;
	private final Map<EContentType, IMailTemplate> contents;
	private final Set<IAttachment> attachments;
	private final boolean requiredNotification;
	private final Map<String, Object> parameters;

	/**
	 * @param receivers the receivers by type; only the types with receivers are kept
	 */
	public SendMail(String host, Email sender, Optional<Email> replyTo, Map<EReceiverType, Set<Email>> receivers,
			Map<EContentType, IMailTemplate> contents, Set<IAttachment> attachments, boolean requiredNotification,
			Map<String, Object> parameters) {
		this.host = host;
		this.sender = sender;
		this.replyTo = replyTo;
		this.receivers = new EnumMap<EReceiverType, Set<Email>>(EReceiverType.class);
		receivers.forEach((type, emails) -> {
			if (null != emails && !emails.isEmpty()) {
				this.receivers.put(type, emails);
			}
		});
		this.contents = contents;
		this.attachments = attachments;
		this.requiredNotification = requiredNotification;
		this.parameters = parameters;
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return the receivers of the type, never null
	 */
	public Set<Email> getReceivers(EReceiverType type) {
		return receivers.getOrDefault(type, Collections.emptySet());
	}

	/**
	 * Checks this mail with the sender's rules.
	 */
	public void checkWith(IMailSender mailSender) throws MessageException {
		mailSender.checkEmail(sender, replyTo, receivers, contents, attachments, requiredNotification, parameters);
	}

	/**
	 * Sends this mail with the given sender.
	 */
	public void sendWith(IMailSender mailSender) throws MessageException {
		mailSender.send(sender, replyTo, receivers, contents, attachments, requiredNotification, parameters);
	}
}
