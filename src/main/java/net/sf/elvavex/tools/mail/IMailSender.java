package net.sf.elvavex.tools.mail;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A way of sending mails (SMTP, mail API...).
 */
public interface IMailSender {

	/**
	 * Sends one mail.
	 *
	 * @param pSender the sender
	 * @param pReplyTo the address to reply to, when it is not the sender
	 * @param pReceivers the receivers by type
	 * @param pContents the subject and the text and/or HTML body
	 * @param pAttachements the attachments, may be null
	 * @param pRequiredNotification true to ask for a read receipt
	 * @param pParameters the values that fill the templates, may be null
	 * @throws MessageException when the mail is invalid or cannot be sent
	 */
	void send(Email pSender, Optional<Email> pReplyTo, Map<SendMail.EReceiverType, Set<Email>> pReceivers,
			Map<SendMail.EContentType, IMailTemplate> pContents, Set<IAttachment> pAttachements,
			boolean pRequiredNotification, Map<String, Object> pParameters) throws MessageException;

	/**
	 * Checks a mail before sending it: a sender, at least one receiver, a subject and a text or
	 * HTML body are required.
	 *
	 * @throws MessageException naming what is missing
	 */
	default void checkEmail(Email pSender, Optional<Email> pReplyTo, Map<SendMail.EReceiverType, Set<Email>> pReceivers,
			Map<SendMail.EContentType, IMailTemplate> pContents, Set<IAttachment> pAttachements,
			boolean pRequiredNotification, Map<String, Object> pParameters) throws MessageException {
		if (null == pSender || null == pSender.getMail() || pSender.getMail().isEmpty()) {
			throw new MessageException("No sender");
		}
		if (null == pReceivers || pReceivers.values().stream().allMatch(r -> null == r || r.isEmpty())) {
			throw new MessageException("No receiver");
		}
		if (null == pContents || null == pContents.get(SendMail.EContentType.SUBJECT)) {
			throw new MessageException("No subject");
		}
		if (null == pContents.get(SendMail.EContentType.TEXT) && null == pContents.get(SendMail.EContentType.HTML)) {
			throw new MessageException("No text nor HTML body");
		}
	}
}
