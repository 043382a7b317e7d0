package net.sf.elvono.conversation.transitions;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.conversation.Conversation;

/**
 * Jump behavior to the parent conversation so this conversation is discarded and the parent is notified
 * 
 * 
 */
public class PopAction extends ResumeAction {
	private Conversation conversationInstanceToRunAfter;
	private String methodCallBack;

	public String getMethodCallBack() {
		return methodCallBack;
	}

	public Conversation getConversationInstanceToRunAfter() {
		return conversationInstanceToRunAfter;
	}

	/**
	 * Plain pop to the parent, with no component and no conversation to run afterwards.
	 */
	public PopAction() {
		super(null);
	}

	public PopAction(WComponent component) {
		super(component);
	}

	/**
	 * Pops and then runs the given instance. The component stays null.
	 */
	public PopAction(Conversation conversationInstanceToRunAfter) {
		super(null);
		this.conversationInstanceToRunAfter = conversationInstanceToRunAfter;
	}
}
