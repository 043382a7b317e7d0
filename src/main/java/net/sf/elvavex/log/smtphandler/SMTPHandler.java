package net.sf.elvavex.log.smtphandler;

import java.util.Properties;
import java.util.logging.Level;

import com.sun.mail.util.logging.MailHandler;

import net.sf.elvavex.tools.mail.Mailer;

/**
 * Handler that mails the log records. Records are kept until one is a triggering record for the
 * evaluator (by default: WARNING or above); that one and the kept ones are then mailed together,
 * formatted by the handler's formatter (head, records, tail). The SMTP host may be given as
 * "host" or "host:port".
 */
public class SMTPHandler extends MailHandler {

	private String from;
	private String to;
	private String smtpHost;

	public SMTPHandler() {
		setPushLevel(Level.ALL);
		setEvaluator(new DefaultEvaluator());
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
		updateMailProperties();
	}

	public String getTo() {
		return to;
	}

	/**
	 * @param to the receivers, separated by commas
	 */
	public void setTo(String to) {
		this.to = to;
		updateMailProperties();
	}

	public void setSMTPHost(String smtpHost) {
		this.smtpHost = smtpHost;
		updateMailProperties();
	}

	/**
	 * @param className the name of a {@link TriggeringRecordEvaluator} class with a public
	 *            constructor without arguments
	 * @throws IllegalArgumentException when the class cannot be used
	 */
	public void setEvaluatorClass(String className) {
		try {
			setEvaluator((TriggeringRecordEvaluator) Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalArgumentException("Invalid evaluator " + className, e);
		}
	}

	private void setEvaluator(TriggeringRecordEvaluator evaluator) {
		setPushFilter(evaluator::isTriggeringRecord);
	}

	private void updateMailProperties() {
		Properties properties = Mailer.smtpProperties(smtpHost);
		if (null != from) {
			properties.setProperty("mail.from", from);
		}
		if (null != to) {
			properties.setProperty("mail.to", to);
		}
		setMailProperties(properties);
	}
}
