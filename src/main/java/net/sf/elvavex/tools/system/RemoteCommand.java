/*
 * Describes one command to run remotely and holds what comes back: an exit status and three text
 * buffers for output, error and exit text. The buffers are created on first append, so each getter
 * returns null until text arrives, which lets callers tell "nothing received" from an empty
 * string. RemoteSession feeds the optional input stream to the command and sends live lines to the
 * optional Message.
 */
package net.sf.elvavex.tools.system;

import java.io.InputStream;

import net.sf.elvavex.tools.text.Message;

public class RemoteCommand {

	private String command;

	/**
	 * Stays -1 until a run sets it, so hasError is true for a command that was never run.
	 */
	private int exitStatus = -1;

	private StringBuilder outputMessage;
	private StringBuilder errorMessage;
	private StringBuilder exitMessage;
	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	private InputStream inputStream;
	private Message message;

	public RemoteCommand(String command) {
		super();
		this.setCommand(command);
	}

	public RemoteCommand(String command, Message message) {
		this(command);
		setMessage(message);
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public int getExitStatus() {
		return exitStatus;
	}

	public void setExitStatus(int exitValue) {
		this.exitStatus = exitValue;
	}

	@Override
	public String toString() {
		return "exec " + getCommand();
	}

	public String getOutputMessage() {
		if (outputMessage == null)
			return null;
		return outputMessage.toString();
	}

	public void addOutputMessage(String message) {
		if (outputMessage == null)
			outputMessage = new StringBuilder();

		outputMessage.append(message);

	}

	public String getErrorMessage() {
		if (errorMessage == null)
			return null;
		return errorMessage.toString();
	}

	public void addErrorMessage(String message) {
		if (errorMessage == null)
			errorMessage = new StringBuilder();

		errorMessage.append(message);

	}

	public String getExitMessage() {
		if (exitMessage == null)
			return null;
		return exitMessage.toString();
	}

	public void addExitMessage(String message) {
		if (exitMessage == null)
			exitMessage = new StringBuilder();

		exitMessage.append(message);

	}

	/**
	 * Any nonzero status counts as an error, including the initial -1.
	 */
	public boolean hasError() {
		return exitStatus != 0;
	}

}
