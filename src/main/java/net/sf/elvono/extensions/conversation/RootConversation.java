/*
 * A conversation started with string parameters; the no-argument start calls it with an empty
 * array.
 */
package net.sf.elvono.extensions.conversation;

import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.conversation.transitions.Transition;

public interface RootConversation extends Conversation {
	Transition start(String ... parameters);
	@Override
	default Transition start(){
		return start(new String[0]);
	}	
}
