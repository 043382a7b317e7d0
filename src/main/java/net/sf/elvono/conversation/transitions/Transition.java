package net.sf.elvono.conversation.transitions;

/**
 * A transition jump to a state.
 * 
 */
public interface Transition {

}
