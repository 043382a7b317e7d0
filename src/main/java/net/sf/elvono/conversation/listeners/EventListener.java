package net.sf.elvono.conversation.listeners;

/**
 * Marker interface to identify all listeners
 * 
 * 
 */
public interface EventListener {

}
