package net.sf.elvono.conversation.transitions;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.conversation.Conversation;

/**
 * Push the current conversation instance in the stack and starts another one
 * 
 * 
 */
public class PushAction extends ResumeAction {
	/**
	 * Name of the method called on the pushing conversation when the pushed one is popped.
	 */
	private final String methodCallBack;
	private Class<? extends Conversation> conversationClass;
	private Conversation conversationInstance;


	/**
	 * Uses the enum constant's name as the callback. A null constant throws NullPointerException
	 * here.
	 */
	public PushAction(Conversation conversationInstance, java.lang.Enum methodCallBack) {
		super(null);
		this.conversationInstance = conversationInstance;
		this.methodCallBack = methodCallBack.name();
	}

	/**
	 * Starts a conversation class and then return to the current one in the method callBAack
	 * 
	 * @param component
	 *            the current component to use to parse the back action
	 * @param conversationClass
	 *            the conversation class to start
	 * @param methodCallBack
	 *            Method to be executed in the previous instance when the last is poped
	 */
	public PushAction(WComponent component, Class<? extends Conversation> conversationClass,
			java.lang.String methodCallBack) {
		// Class-based push: only conversationClass is set, and conversationInstance stays null.
		super(component);
		this.conversationClass = conversationClass;
		this.methodCallBack = methodCallBack;
	}

	public PushAction(Conversation conversationInstance, java.lang.String methodCallBack) {
		// Instance-based push with no component: conversationClass stays null.
		super(null);
		this.conversationInstance = conversationInstance;
		this.methodCallBack = methodCallBack;
	}

	public Class<? extends Conversation> getConversationClass() {
		return conversationClass;
	}

	public String getMethodCallBack() {
		return methodCallBack;
	}

	public Conversation getConversationInstance() {
		return conversationInstance;
	}
}
