package net.sf.elvono.conversation.transitions;

/**
 * Abstratc implementation of {@link Action}s
 * 
 * 
 */
public abstract class AbstractAction implements Action {

}
