/*
 * Static helpers that send messages to Log.getCurrent(), with a category prefix for conversation,
 * ETL, performance, storage and builder debugging. The debug methods do not check the flags
 * themselves; callers test isDebugConversation and the other flags before calling them.
 */
package net.sf.elvono.crud;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DurationFormater;

/**
 * Methods to log message and debug details
 */
public final class JCrudLogger
{
	/**
	 * Runs once when the class is first loaded, so the package is registered with Log before any
	 * method here logs.
	 */
	static
	{
		Log.addIgnoredLogPackages("net.sf.elvavex");
	}
	
	/**
	 * Plain public statics that any code can set directly; debugPerformance has no accessor pair.
	 */
	public static boolean debugPerformance = false;
	public static boolean debugCompBuilders = false;
	public static boolean debugConversation = false;
						
	/**
	 * Always logs at info level; the debugConversation flag is not consulted here.
	 */
	public static final void debugConversation(String message)
	{
		Log.getCurrent().info("  conversation->"+message);
	}

	public static final void debugETL(String message)
	{
		Log.getCurrent().info("  ETL->"+message);
	}

	/**
	 * The duration goes through DurationFormater, giving a line such as "
	 * debugPerformance->place: message in " followed by the formatted duration.
	 */
	public static final void debugPerformance(long duration, String place, String message)
	{
		Log.getCurrent().info("  debugPerformance->"+place+": "+message+" in "+DurationFormater.getDurationString(duration));
	}

	public static final void debugStorage(String message)
	{
		Log.getCurrent().info("    storage->"+message);
	}

	public static final void debugCompBuilders(String message)
	{
		Log.getCurrent().info("    builders->"+message);
	}

	public static final void debug(String message)
	{
		Log.getCurrent().info(message);
	}
	

	public static final void info(String message)
	{
		Log.getCurrent().info(message);
	}

	public static final void error(String message, Throwable e)
	{
		Log.getCurrent().error(message,e);
	}

	public static final void error(String message)
	{
		Log.getCurrent().error(message);
	}

	public static final void warn(String message)
	{
		Log.getCurrent().warn(message);
	}

    public static boolean isDebugConversation()
    {
        return debugConversation;
    }
    
    public static void setDebugConversation(boolean debugConversation)
    {
        JCrudLogger.debugConversation = debugConversation;
    }

    public static boolean isDebugCompBuilders()
    {
        return debugCompBuilders;
    }
    
    public static void setDebugCompBuilders(boolean debugCompBuilders)
    {
        JCrudLogger.debugCompBuilders = debugCompBuilders;
    }


}
