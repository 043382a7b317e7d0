/*
 * Routes each message level from AbstractMessage to a Log. Success and normal text go to info, and
 * debug, warn, error, progress and push/pop nesting go to the matching Log calls. The row and
 * group prefixes and suffixes wrap output in HTML list tags for the HTML type, and are empty
 * strings for TXT.
 */
package net.sf.elvavex.tools.text;

import net.sf.elvavex.log.Log;

public class Message extends AbstractMessage {

	public enum Type {
		HTML, TXT
	}

	public static String APP = null;

	private Type type = Type.HTML;

	private final Log log;

	public Message() {
		this(false);
	}

	/**
	 * Runs the untimed, non-quiet constructor chain first, then replaces the default HTML type.
	 */
	public Message(Type type) {
		this(false);
		this.type = type;
	}

	public Message(boolean timed) {
		this(timed, false);
	}

	public Message(boolean timed, boolean quiet) {
		this(timed, quiet, null);
	}

	public Message(boolean timed, boolean quiet, Log log) {
		super(timed, quiet);
		this.log = log;
	}

	@Override
	protected void onSuccess(String string) {
		getLog().info(string);
	}

	@Override
	protected void onNormal(String string) {
		getLog().info(string);
	}

	@Override
	protected void onDebug(String string) {
		getLog().debug(string);
	}

	@Override
	protected void onWarn(String string) {
		getLog().warn(string);
	}

	@Override
	protected void onError(String string, Throwable throwable) {
		if (throwable != null) {
			getLog().error(string, throwable);
		} else {
			getLog().error(string);
		}
	}

	@Override
	protected void onProgress(String message, int currentValue, int maxValue) {
		getLog().progress(message, currentValue, maxValue);
	}

	@Override
	protected void onPush(String level) {
		getLog().push(level);
	}

	@Override
	protected void onPop() {
		getLog().pop();
	}

	@Override
	protected String getRowSuffix() {
		if (type == Type.TXT) {
			return "";
		}
		return ("</li>");
	}

	@Override
	protected String getRowPrefix() {
		if (type == Type.TXT) {
			return "";
		}
		return "<li>";
	}

	@Override
	protected String getGroupPrefix() {
		if (type == Type.TXT) {
			return "";
		}
		return "<ul>";
	}

	@Override
	protected String getGroupSuffix() {
		if (type == Type.TXT) {
			return "";
		}
		return "</ul>";
	}

	protected Log getLog() {
		// Resolved on every call, so a Message built without a log uses whatever Log.getCurrent()
		// returns when each message is emitted.
		return null != log ? log : Log.getCurrent();
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
