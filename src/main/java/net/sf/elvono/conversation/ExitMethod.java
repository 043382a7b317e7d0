package net.sf.elvono.conversation;

import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.lang.InternationalizedCommand;

/**
 * This transition is use to indicate the client that the current conversation
 * is ending.
 */
public class ExitMethod implements Transition {

	private InternationalizedCommand command;

	/**
	 * The command is stored as given, with no null check, and can be replaced later through
	 * setCommand.
	 */
	public ExitMethod(InternationalizedCommand command) {
		setCommand(command);
	}

	public InternationalizedCommand getCommand() {
		return command;
	}

	public void setCommand(InternationalizedCommand command) {
		this.command = command;
	}

}
