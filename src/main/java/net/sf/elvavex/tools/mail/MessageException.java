package net.sf.elvavex.tools.mail;

/**
 * Échec de l'envoi d'un mail (mail invalide ou refusé par le serveur).
 */
public class MessageException extends Exception {

	static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
