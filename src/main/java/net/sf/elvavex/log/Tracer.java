/*
 * Both methods forward the message to Log.getCurrent().trace and differ only in the boolean flag.
 */
package net.sf.elvavex.log;

public class Tracer {
	public static void trace(String msg) {
		Log.getCurrent().trace(msg, true);
	}

	public static void traceWithNoStack(String msg) {
		Log.getCurrent().trace(msg, false);
	}
}
