/*
 * ElvoNoLogger is a static facade over Log.getCurrent(): each method forwards its message at a
 * matching level. debugServlet adds an "SRV:" prefix, and debugPerformance appends a formatted
 * duration. None of these methods read the public DEBUG flags. The static block registers
 * "net.sf.elvono" with Log.addIgnoredLogPackages once, when the class loads.
 */
package net.sf.elvono.components;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DurationFormater;

public class ElvoNoLogger {

	/**
	 * Log the time taken
	 */
	public static boolean DEBUG_PERFORMANCE = false;
	public static boolean DEBUG_SERVLET = false;
	public static boolean DEBUG_PROCESS = false;

	static {
		Log.addIgnoredLogPackages("net.sf.elvono");
	}
	
	/**
	 * Log the decoding process
	 */
	public static boolean DEBUG_DECODER = false;
	
	public static final void debugPerformance(long duration, String place, String message) {
		// Logged at info level, e.g. place "render" and message "page" give "
		// debugPerformance->render: page in " followed by the formatted duration.
		Log.getCurrent().info(" debugPerformance->"+ place + ": " + message + " in " + DurationFormater.getDurationString(duration) );
	}


	public static void critical(String message, Throwable e) {
		Log.getCurrent().critical(message, e);
	}

	public static void critical(String message) {
		Log.getCurrent().critical(message);
	}

	public static void error(String message, Throwable e) {
		Log.getCurrent().error(message, e);
	}

	public static void error(String message) {
		Log.getCurrent().error(message);
	}

	public static void info( String message) {
		Log.getCurrent().info(message);
		
	}
	
	public static void warn(String message) {
		Log.getCurrent().warn(message);
	}

	public static String getRelativePath() {
		return Log.getCurrent().getRelativePath();
	}

	public static void debugServlet(String message) {
		// Servlet traces go out at info level, marked by the "SRV:" prefix.
		Log.getCurrent().info("SRV:" + message);
	}
}
