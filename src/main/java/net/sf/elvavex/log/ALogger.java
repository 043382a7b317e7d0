package net.sf.elvavex.log;

/**
 * Define abstract class to log messages
 */
public abstract class ALogger {

   /**
    * Specify operation to execute for the message.
    */
   public interface LogAction {
      /**
       * Called only when the matching isDebug flag is true.
       */
      String execute();
   }

   /**
    * Write a message in the log file if the message is not null.
    * @param header header message
    * @param message message
    * @param e exception
    */
   private static void debug(final String header, final String message, final Throwable e) {
      // Null messages are dropped silently, including a null returned by a LogAction; the rest are
      // indented four spaces and sent at info level.
      if (message != null) {
			if (e == null) {
				Log.getCurrent().info("    " + header + " -> " + message);
			} else {
				Log.getCurrent().info("    " + header + " -> " + message, e);
			}
      }
   }

   /**
    * Write a message in the log file if debug is valid.
    * @param isDebug to validate
    * @param header header message
    * @param message message
    * @param e exception
    */
   protected static final void debug(final boolean isDebug, final String header, final String message, final Throwable e) {
      if (isDebug) {
			debug(header, message, e);
      }
   }

   /**
    * Write a message in the log file if debug is valid.
    * @param isDebug to validate
    * @param header header message
    * @param message message
    */
   protected static final void debug(final boolean isDebug, final String header, final String message) {
      if (isDebug) {
			debug(header, message, null);
      }
   }

   /**
    * Write a message in the log file if debug is valid.
    * @param isDebug to validate
    * @param header header message
    * @param l LogAction to execute
    */
   protected static final void debug(final boolean isDebug, final String header, final LogAction l) {
      if (isDebug) {
			// The LogAction runs only when isDebug is true, so an expensive message costs nothing
			// while debugging is off.
			debug(header, l.execute(), null);
      }
   }

   /**
    * Write a message in the log file if debug is valid.
    * @param isDebug to validate
    * @param header header message
    * @param l LogAction to execute
    * @param e exception
    */
   protected static final void debug(final boolean isDebug, final String header, final LogAction l, final Throwable e) {
      if (isDebug) {
			debug(header, l.execute(), e);
      }
   }

   /**
    * Write a debug message in the log file.
    * @param message message
    */
   public static final void debug(final String message) {
		// Debug messages go out at info level, so they pass any threshold that lets info through.
		Log.getCurrent().info(message);
   }

   /**
    * Write a message in the log file.
    * @param message message
    */
   public static final void info(final String message) {
		Log.getCurrent().info(message);
   }

   /**
    * Write a message in the error log file.
    * @param message message
    * @param e exception
    */
   public static final void error(final String message, final Throwable e) {
		Log.getCurrent().error(message, e);
   }

   /**
    * Write a message in the error log file.
    * @param message message
    */
   public static final void error(final String message) {
		Log.getCurrent().error(message);
   }

   /**
    * Write a warning message in the log file.
    * @param message message
    */
   public static final void warn(final String message) {
		Log.getCurrent().warn(message);
   }

   /**
    * Write a warning message in the log file.
    * @param message message
    * @param e exception
    */
   public static final void warn(final String message, final Throwable e) {
		Log.getCurrent().warn(message, e);
   }
}
