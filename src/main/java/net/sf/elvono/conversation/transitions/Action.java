package net.sf.elvono.conversation.transitions;

/**
 * An action jump to another state eventually updating the data. Is an abstraction for the different transitions
 * 
 * 
 */
public interface Action extends Transition {
}
