package net.sf.elvono.conversation;

/**
 * Command : Used for transactions between client / server.
 */
public interface Command {

}
