package net.sf.fenrorio;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DurationFormater;

/**
 * Static facade over the current elvavex Log. The debug* flags are plain public statics that
 * callers test themselves. The matching debug methods never check them.
 */
public final class FenrorioLogger {
    
    static {
        // Runs once, when the class is first loaded, so this package is registered with Log before
        // any message below is written.
        Log.addIgnoredLogPackages("net.sf.fenrorio");
    }

    /**
     * Every flag starts off. Only conversation, storage, SQL, builders and EJBQL have accessors,
     * so ETL and performance are switched by writing the fields directly.
     */
    public static boolean debugETL           = false;

    public static boolean debugPerformance   = false;

    public static boolean debugCompBuilders  = false;

    public static boolean debugConversation  = false;

    public static boolean debugStorage       = false;

    public static boolean debugSQL           = false;

    public static boolean debugEJBQL         = false;

    /**
     * These methods log at info level unconditionally, so calling one without testing its flag
     * still writes the message.
     */
    public final static void debugConversation(String message) {
        Log.getCurrent().info("  conversation->" + message);
    }

    public final static void debugETL(String message) {
        Log.getCurrent().info("  ETL->" + message);
    }

    public final static void debugPerformance(long duration, String place,
            String message) {
        // The message reads "place: message in <duration>", with the duration formatted by
        // DurationFormater.
        Log.getCurrent().info(
                "  debugPerformance->" + place + ": " + message + " in "
                        + DurationFormater.getDurationString(duration));
    }

    public final static void debugStorage(String message) {
        // The leading spaces indent by layer: conversation and ETL use 2, storage and builders use
        // 4, SQL uses 6.
        Log.getCurrent().info("    storage->" + message);
    }

    public final static void debugCompBuilders(String message) {
        Log.getCurrent().info("    builders->" + message);
    }

    public final static void debugSQL(String message) {
        Log.getCurrent().info("      sql->" + message);
    }

    /**
     * Logs at info level, so it behaves exactly like info().
     */
    public final static void debug(String message) {
        Log.getCurrent().info(message);
    }

    public final static void info(String message) {
        Log.getCurrent().info(message);
    }

    public final static void error(String message, Throwable e) {
        Log.getCurrent().error(message, e);
    }

    public final static void error(String message) {
        Log.getCurrent().error(message);
    }

    public final static void warn(String message) {
        Log.getCurrent().warn(message);
    }

    /**
     * @return Returns the debugConversation.
     */
    public static boolean isDebugConversation() {
        return debugConversation;
    }

    /**
     * @param debugConversation
     *            The debugConversation to set.
     */
    public static void setDebugConversation(boolean debugConversation) {
        FenrorioLogger.debugConversation = debugConversation;
    }

    /**
     * @return Returns the debugStorage.
     */
    public static boolean isDebugStorage() {
        return debugStorage;
    }

    /**
     * @param debugStorage
     *            The debugStorage to set.
     */
    public static void setDebugStorage(boolean debugStorage) {
        FenrorioLogger.debugStorage = debugStorage;
    }

    /**
     * @return Returns the debugSQL.
     */
    public static boolean isDebugSQL() {
        return debugSQL;
    }

    /**
     * @param debugSQL
     *            The debugSQL to set.
     */
    public static void setDebugSQL(boolean debugSQL) {
        FenrorioLogger.debugSQL = debugSQL;
    }

    /**
     * @return Returns the debugCompBuilders.
     */
    public static boolean isDebugCompBuilders() {
        return debugCompBuilders;
    }

    /**
     * @param debugCompBuilders
     *            The debugCompBuilders to set.
     */
    public static void setDebugCompBuilders(boolean debugCompBuilders) {
        FenrorioLogger.debugCompBuilders = debugCompBuilders;
    }

    /**
     * @return Returns the debugEJBQL.
     */
    public static boolean isDebugEJBQL() {
        return debugEJBQL;
    }

    /**
     * @param debugEJBQL
     *            The debugEJBQL to set.
     */
    public static void setDebugEJBQL(boolean debugEJBQL) {
        FenrorioLogger.debugEJBQL = debugEJBQL;
    }
}
