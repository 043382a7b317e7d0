package net.sf.elvono.conversation;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * When starting up with a conversation, this object is retrieved by the client.
 */
public interface Conversation extends Transition {

	/**
	 * Conversation extends Transition, so a conversation can be returned wherever a Transition is
	 * expected.
	 */
	public String getName();

	public void taskBegin();

	public void taskEnd();

	public void initialize();

	public Transition start();

	/**
	 * To wrap the current page with eventual headers.
	 */
	public WContainer decoratePage(WContainer page);

	/**
	 * Destroying datas.
	 */
	public void destroy();

	public String getUser();

	/**
	 * @param component
	 */
	public WContainer tooltipOn(WComponent component);

	/**
	 * Render a container to a String.
	 * 
	 * @param toRenderContainer
	 */
	public String renderToString(WContainer toRenderContainer);
}
