package net.sf.elvono.components;

import java.util.HashSet;
import java.util.Set;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.command.QueryStatus;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.extensions.conversation.AbstractConversation;

/**
 * This class represent an event on an action applied to a component.
 * The main function used is addTextStatus and addErrorStatus.
 * 
 * push and pop Level manage a level to apply on a message.
 * 
 */
public class ActionEvent {

	private Object currentObject;
	
	private Message statusMessage;
	
	public Message getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(Message statusMessage) {
		this.statusMessage = statusMessage;
	}

	private WComponent source;
	private Conversation currentConversation;
	
	/**
	 * Constructor.
	 */
	public ActionEvent() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param message The message to be used to store status.
	 */
	public ActionEvent(Message message) {
		this.statusMessage = message;
	}

	/**
	 * Constructor.
	 * 
	 * @param source the associated component.
	 * @param currentConversation the conversation to launch the action.
	 */
	public ActionEvent(WComponent source, Conversation currentConversation) {
		this.source = source;
		this.currentConversation = currentConversation;
		
		// A status message is attached only for an AbstractConversation. Otherwise it stays null,
		// and every status method below does nothing.
		if(currentConversation instanceof AbstractConversation) {
			statusMessage = ProcessManager.getCurrentProcess().getStatus();
		}
	}

	/**
	 * Gives the associated component.
	 * @return The associated component.
	 */
	public WComponent getSource() {
		return source;
	}

	/**
	 * Change the associated component.
	 * @param source The new associated component
	 */
	public void setSource(WComponent source) {
		this.source = source;
	}

	/**
	 * Gives the current active conversation.
	 * @return The current active conversation.
	 */
	public Conversation getCurrentConversation() {
		return currentConversation;
	}

	/**
	 * Change the active conversation.
	 * @param currentConversation the new conversation
	 */
	public void setCurrentConversation(Conversation currentConversation) {
		this.currentConversation = currentConversation;
	}

	/**
	 * Add a text to the status message.
	 * @param text the text to be added
	 */
	public void addTextStatus(String text) {
		if (statusMessage != null)
			statusMessage.addText(text);
	}

	/**
	 * Add an error to the status message.
	 * @param text the text to be added
	 */
	public void addErrorStatus(String text) {
		if (statusMessage != null)
			statusMessage.addError(text);
	}

	/**
	 * Clear the status message.
	 */
	public void clearTextStatus() {
		if (statusMessage != null)
			statusMessage.clear();
	}

	/**
	 * Add a level in the text.
	 */
	public void pushTextLevel() {
		if (statusMessage != null)
			statusMessage.pushLevel();
	}

	/**
	 * Remove a level from the text.
	 */
	public void popTextLevel() {
		if (statusMessage != null)
			statusMessage.popLevel();
	}

	/**
	 * Throws NullPointerException if the event was built without a conversation.
	 */
	public String getUser() {
		return currentConversation.getUser();
	}

	public String renderToString(WContainer f) {
		return currentConversation.renderToString(f);
	}

	public void setCurrentObject(Object object) {
		this.currentObject = object;
		
	}

	public Object getCurrentObject() {
		return this.currentObject;
	}

	private Set<Runnable> haltAction;
	
	/**
	 * Register an action to be run when a halt is set.
	 * 
	 * @param action the action to run
	 */
	public synchronized void addOnHaltAction(Runnable action) {
		// The set is created lazily. A HashSet runs the actions in no fixed order and registers
		// the same Runnable only once.
		if (haltAction == null)
			haltAction = new HashSet<>();
		
		haltAction.add(action);
	}

	/**
	 * Volatile so that a halt set from another thread is seen by the thread polling checkHalt.
	 */
	private volatile boolean haltRequired;
	private boolean stoppable;
	private WPage.Levels levels;
	
	public WPage.Levels getLevels() {
		return levels;
	}

	public void setLevels(WPage.Levels levels) {
		this.levels = levels;
	}

	public boolean isStoppable() {
		return stoppable;
	}

	public void setStoppable(boolean stoppable) {
		this.stoppable = stoppable;
	}

	public boolean isHaltRequired() {
		return haltRequired;
	}

	
	
	/**
	 * The actions run on every call, in the caller's thread, even for setHaltRequired(false) and
	 * even if a halt was already set.
	 */
	public void setHaltRequired(boolean halt) {
		this.haltRequired = halt;
		Runnable[] actions = null;
		synchronized (this) {
			if (haltAction != null)
				actions = haltAction.toArray(new Runnable[0]);
		}
		if (actions != null)
			for(Runnable action : actions)
				action.run();
	}

	/**
	 * If a halt was requested, this either throws ActionInterruptedException or returns true, as
	 * the flag chooses.
	 */
	public boolean checkHalt(boolean throwExceptionOnHalt) {
		if (isHaltRequired()) {
			if (throwExceptionOnHalt)
				throw new ActionInterruptedException();
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * Builds a query status on the status message, killed when a halt is set.
	 * 
	 * @return the query status
	 */
	public QueryStatus buildQueryStatus() {
		final QueryStatus status = new QueryStatus(statusMessage);
		// The kill runs only on a later setHaltRequired call. A status built after a halt has
		// already been set is not killed at once.
		addOnHaltAction(new Runnable() {
			@Override
			public void run() {
				status.kill();
			}
		});
		return status;
	}

}
