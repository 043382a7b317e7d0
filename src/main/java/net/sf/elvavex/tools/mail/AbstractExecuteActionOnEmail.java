/*
 * Runs one pass over the INBOX of a mailbox reached through JavaMail, handing each message to a
 * subclass and letting it write back the ones it changed. run connects the store, opens the folder
 * in the mode from getOpenModeFolder, and builds the message list. The list is in folder order,
 * or, when a comparator is given, in the key order of a tree multimap that the subclass fills.
 * Each message then goes to doActionOnMail, and those it returns true for go to
 * updateMessageInWriteMode. The store and url fields are shared by the connect, open and close
 * steps, and on every path that opened the folder it is closed before the store.
 */
package net.sf.elvavex.tools.mail;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;

/**
 * TData is the sort key type; it is used only through the comparator and the multimap filled by
 * getOrderedMessagesFromFolder.
 */
public abstract class AbstractExecuteActionOnEmail<TData> implements Runnable {
	/** CONSTRUCTEUR **/

	public AbstractExecuteActionOnEmail(String user, String password, Integer port) {
		super();
		this.user = user;
		this.password = password;
		this.port = port;
		// The logger is taken once at construction and used by addDebug; the error paths below
		// call Log.getCurrent() again when the failure happens.
		this.log = Log.getCurrent();
	}

	/** ATTRIBUTS **/

	protected Store store;

	private final String folderName = "INBOX";

	/** VARIABLES **/

	protected String url;
	private final String user;
	private final String password;
	private final Integer port;
	private boolean debugMode;

	/** GETTERS - SETTERS **/

	protected String getUser() {
		return user;
	}

	protected Integer getPort() {
		return port;
	}

	protected String getPassword() {
		return password;
	}

	public boolean getDebugMode() {
		return debugMode;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public AbstractExecuteActionOnEmail<TData> setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		return this;
	}

	/** LOG **/

	public final Log log;

	/**
	 * Logs at info level only when debug mode is on and the text is neither null nor empty as
	 * ObjectUtils judges it.
	 */
	public void addDebug(String info) {
		if (debugMode == true) {
			if (!ObjectUtils.isNullOrEmpty(info)) {
				log.info(info);
			}
		}
	}

	/** TRAITEMENT **/

	@Override
	public void run() {
		connectToMailBox();
		// selectFolder returns null when the store is null or opening fails.
		Folder folder = selectFolder(folderName);
		if (null == folder) {
			// connexion ou ouverture impossible, déjà tracée
			closeMailBox();
			return;
		}
		List<Message> allMails = new ArrayList<>();

		try {

			// comparatorForSortedMessages is called twice, so an override should return an
			// equivalent comparator each time. In a tree-keyed multimap, messages whose keys
			// compare equal share one key and keep their insertion order, and values() walks the
			// keys in comparator order. If the comparator is overridden but
			// getOrderedMessagesFromFolder is not, the list stays empty and no message is
			// processed.
			if (null != comparatorForSortedMessages()) {
				ListMultimap<TData, Message> allMessage = MultimapBuilder.treeKeys(comparatorForSortedMessages()).arrayListValues()
				        .build();
				getOrderedMessagesFromFolder(folder, allMessage);
				allMails.addAll(allMessage.values());
			}

			else {
				allMails.addAll(Arrays.asList(folder.getMessages()));
			}

			// cpt is incremented before the test, so it is already 2 for the first message; the
			// progress line is written when it reaches 50, 100 and so on, that is on the 49th,
			// 99th message.
			int cpt = 1;
			for (Message message : allMails) {
				cpt += 1;
				if (cpt % 50 == 0) {
					addDebug("Processing message " + cpt + " on " + allMails.size());
				}

				// A true result sends the message to the subclass to be written back.
				boolean updateMail = doActionOnMail(message);
				if (updateMail) {
					updateMessageInWriteMode(message);
				}
			}
		} catch (MessagingException e) {
			// A MessagingException ends the loop, so later messages are not processed, but the
			// finally block still closes the folder and the store.
			Log.getCurrent().critical("", e);
		} finally {
			closeFolder(folder);
			closeMailBox();
		}

	}

	private void connectToMailBox() {
		Properties props = new Properties();
		addProperties(props);

		Session session = Session.getInstance(props, new MailAuthenticator(getUser(), getPassword()));
		url = getUser() + (getUser().contains("@") ? "" : "@" + getMailHost());
		session.setDebug(false);

		try {
			store = session.getStore(getProvider());
			addDebug("Connexion à la boite mail : " + url);
			// connect() without arguments takes host and port from the session properties and the
			// credentials from the authenticator. A failure is only logged, and run then relies on
			// selectFolder returning null.
			store.connect();
		} catch (MessagingException e) {
			Log.getCurrent().critical("Impossible de se connecter à la boite mail : " + url, e);
		}
	}

	protected void addProperties(Properties props) {
		String prov = getProvider();
		// Keys are built from the provider name, so with the default "pop3" they read
		// mail.pop3.host, mail.pop3.port and so on; the port is stored as an Integer object.
		props.put("mail." + prov + ".host", getMailHost());
		props.put("mail." + prov + ".port", getPort());
		props.put("mail." + prov + ".starttls.enable", true);
		props.put("mail." + prov + ".ssl.enable", true);
	}

	/**
	 * Used both as the store protocol in connectToMailBox and as the property key prefix in
	 * addProperties, so an override changes both.
	 */
	protected String getProvider() {
		return "pop3";
	}

	public abstract String getMailHost();

	private void closeMailBox() {
		if (store != null) {
			try {
				store.close();
				addDebug("Boite mail fermée");
			} catch (MessagingException e) {
				Log.getCurrent().critical("Erreur sur la fermeture de la boite mail " + url, e);
			}
		}
	}

	private Folder selectFolder(String folderName) {
		if (store != null) {
			try {
				Folder folder = store.getFolder(folderName);
				// Opened with getOpenModeFolder(), which is READ_ONLY unless a subclass overrides
				// it.
				folder.open(getOpenModeFolder());
				addDebug("Total " + folder.getMessageCount() + " message(s).");
				return folder;
			} catch (MessagingException e) {
				Log.getCurrent().critical("Impossible d'ouvrir le repertoire : " + folderName + " sur la boite mail : " + url, e);
			}
		}
		return null;
	}

	private void closeFolder(Folder folder) {
		if (folder != null) {
			try {
				// close(true) makes JavaMail expunge messages flagged as deleted while closing.
				folder.close(true);
				addDebug("Repertoire fermé");
			} catch (MessagingException e) {
				Log.getCurrent()
				        .critical("Impossible de fermer le répertoire " + folder.getName() + " sur la boite mail : " + url, e);
			}
		}
	}

	/**
	 * Called only when comparatorForSortedMessages returns non-null; subclasses put each message
	 * under its TData key.
	 */
	protected void getOrderedMessagesFromFolder(Folder folder, ListMultimap<TData, Message> sortedMessages) throws MessagingException {
		// do nothing by default
	}

	protected Comparator<TData> comparatorForSortedMessages() {
		// no sorting by default
		return null;
	}

	protected abstract boolean doActionOnMail(Message message);

	protected abstract void updateMessageInWriteMode(Message mail) throws MessagingException;

	protected int getOpenModeFolder() {
		return Folder.READ_ONLY;
	}
}
