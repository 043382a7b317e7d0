/*
 * Turns plain strings into a SendMail, picks a sender with the HaveHost matcher, checks the mail,
 * then sends it inline or queues it on a background pool. The pool lives in the volatile executor
 * field. initAsynchronousSend creates it once, and shutdownAsynchronousSend detaches it and waits
 * for it to drain. Checking always runs on the caller's thread, so an invalid mail throws there
 * even in asynchronous mode.
 */
package net.sf.elvavex.tools.mail;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.threads.NamedThreadFactory;
import net.sf.elvavex.tools.mail.attachment.AttachmentFromFile;
import net.sf.elvavex.tools.mail.matches.HaveHost;
import net.sf.elvavex.tools.mail.sender.SimpleMailSender;
import net.sf.elvavex.tools.mail.template.NoTemplate;

/**
 * Envoi simple de mails HTML, en SMTP par l'hôte donné ("host" ou "host:port").
 * Après {@link #initAsynchronousSend(int)}, les mails vérifiés partent en tâche de fond jusqu'à
 * {@link #shutdownAsynchronousSend(long, TimeUnit)}.
 */
public class MessageSender {

	private static final MessageSender INSTANCE = new MessageSender();

	/**
	 * Null means inline sending; volatile lets send read it without taking the lock.
	 */
	private volatile ExecutorService executor;

	public static MessageSender getInstance() {
		return INSTANCE;
	}

	/**
	 * @return true when the text is one valid address with a domain (RFC 822)
	 */
	public static boolean isValidEmailAdress(String address) {
		// An '@' is required before parsing, so a text with no domain part is refused.
		if (null == address || address.indexOf('@') < 0) {
			return false;
		}
		try {
			new InternetAddress(address, true).validate();
			return true;
		} catch (AddressException e) {
			return false;
		}
	}

	public void sendMessage(String host, String sender, String subject, String body, String... receivers) throws MessageException {
		send(host, sender, subject, body, Collections.emptySet(), receivers);
	}

	public void sendMessageWithFile(String host, String sender, String subject, String body, File file, String... receivers)
			throws MessageException {
		// A null file gives a mail with no attachment rather than an error.
		send(host, sender, subject, body, null == file ? Collections.emptySet() : Collections.singleton(new AttachmentFromFile(file)),
				receivers);
	}

	public void sendMessageWithFile(String host, String sender, String subject, String body, MessageFile[] files, String... receivers)
			throws MessageException {
		send(host, sender, subject, body, null == files ? Collections.emptySet() : new LinkedHashSet<>(Arrays.asList(files)), receivers);
	}

	/**
	 * From now on, mails are sent by nbThreads background threads. Does nothing if it is already
	 * the case.
	 */
	public synchronized void initAsynchronousSend(int nbThreads) {
		if (null == executor) {
			executor = Executors.newFixedThreadPool(nbThreads, new NamedThreadFactory("MessageSender", true));
		}
	}

	/**
	 * Sends the next mails inline again, and waits at most the given time for the mails still
	 * queued.
	 */
	public void shutdownAsynchronousSend(long timeout, TimeUnit unit) {
		ExecutorService current;
		// The pool is swapped out under the lock, so a later init creates a fresh one. Waiting
		// happens outside the lock, so init is not blocked meanwhile.
		synchronized (this) {
			current = executor;
			executor = null;
		}
		if (null == current) {
			return;
		}
		current.shutdown();
		try {
			// On timeout the queued mails are not cancelled; only a warning is logged.
			if (!current.awaitTermination(timeout, unit)) {
				Log.getCurrent().warn("Mails still queued after " + timeout + " " + unit);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}

	private void send(String host, String sender, String subject, String body, Set<IAttachment> attachments, String... receivers)
			throws MessageException {
		Set<Email> to = new LinkedHashSet<>();
		if (null != receivers) {
			for (String receiver : receivers) {
				if (null != receiver && !receiver.trim().isEmpty()) {
					to.add(new Email(receiver.trim()));
				}
			}
		}
		Map<SendMail.EContentType, IMailTemplate> contents = new EnumMap<>(SendMail.EContentType.class);
		contents.put(SendMail.EContentType.SUBJECT, new NoTemplate(subject));
		contents.put(SendMail.EContentType.HTML, new NoTemplate(body));
		// A null sender stays null, so the check fails with "No sender".
		SendMail mail = new SendMail(host, null == sender ? null : new Email(sender), Optional.empty(),
				Collections.singletonMap(SendMail.EReceiverType.TO, to), contents, attachments, false, Collections.emptyMap());

		IMailSender mailSender = senderFor(mail);
		mail.checkWith(mailSender);
		// Read once, so a concurrent shutdown cannot null the pool between the test and the call.
		ExecutorService current = executor;
		if (null != current) {
			// Captures the caller's log, so the background task reports failures there.
			Log log = Log.getCurrent();
			try {
				current.execute(() -> {
					try {
						mail.sendWith(mailSender);
					} catch (MessageException e) {
						// Background failures are only logged; the caller has already returned.
						log.error("Mail not sent: " + subject, e);
					}
				});
				return;
			} catch (RejectedExecutionException e) {
				// envoi asynchrone arrêté entre-temps : envoi direct
			}
		}
		// Reached with no pool, or when shutdown rejected the task after the read above.
		mail.sendWith(mailSender);
	}

	private IMailSender senderFor(SendMail mail) throws MessageException {
		// HaveHost is the only matcher; a mail it refuses throws before any check.
		if (HaveHost.getInstance().test(mail)) {
			return new SimpleMailSender(mail.getHost());
		}
		throw new MessageException("No mail sender for the host " + mail.getHost());
	}
}
