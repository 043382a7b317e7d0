/*
 * Turns each log record into one HTML table row, and getHead and getTail open and close the page
 * and table that hold those rows, so a handler writes getHead once, then format for each record,
 * then getTail. A row's cells come from the log* helpers called in a fixed order that must match
 * the header columns. The date formatter is shared by all calls and is only used under a lock on
 * itself. The method cell comes from a fresh stack trace, filtered through the ignored package
 * prefixes unless every frame is requested.
 */
package net.sf.elvavex.log;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.sf.elvavex.tools.date.DurationFormater;
import net.sf.elvavex.tools.text.Text2HTML;

/**
 * HTML Log Formater
 * 
 */
public class HTMLFormater extends Formatter {

	/**
	 * Taken at construction, so the Duration column shows the time since this formatter was
	 * created, not since the record was made.
	 */
	private final long beginTime = System.currentTimeMillis();

	private final String name;

	/**
	 * Kept by reference, so later changes to the collection show up in later rows of the Stack
	 * cell.
	 */
	private final Collection<?> stack;

	private final boolean logStackTrace;

	private final Set<String> ignoredLogPackages;

	/** The constructor */
	public HTMLFormater(String name, Collection<?> stack, Set<String> ignoredLogPackages, boolean logStackTrace) {
		this.name = name;
		this.stack = stack;
		Set<String> synchronizedSet;
		// Sets of these three concurrent types are kept as given; any other set is wrapped with
		// Collections.synchronizedSet before it is stored.
		if (ignoredLogPackages instanceof ConcurrentHashMap.KeySetView
				|| ignoredLogPackages instanceof CopyOnWriteArraySet
				|| ignoredLogPackages instanceof ConcurrentSkipListSet) {
			synchronizedSet = ignoredLogPackages;
		}
		else {
			synchronizedSet = Collections.synchronizedSet(ignoredLogPackages);
		}
		this.ignoredLogPackages = synchronizedSet;
		this.logStackTrace = logStackTrace;
	}

	/**
	 * SimpleDateFormat keeps internal state between calls, so logTime and getHead lock on this
	 * instance around each use.
	 */
	private final DateFormat dateTimeFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * @param rec
	 * @return String the message log
	 */
	@Override
	public String format(LogRecord rec) {

		StringBuilder buf = new StringBuilder(1000);
		int level = rec.getLevel().intValue();
		buf.append("<tr");

		// SEVERE (1000) and above, then WARNING (900), then CONFIG (700) and below each get their
		// own background; INFO (800) lies between them and keeps the default.
		if (level >= Level.SEVERE.intValue()) {
			buf.append(" bgcolor=\"#FFFF91\"");
		}
		else if (level >= Level.WARNING.intValue()) {
			buf.append(" bgcolor=\"#91FF91\"");
		}
		else if (level <= Level.CONFIG.intValue()) {
			buf.append(" bgcolor=\"#EEEEEE\"");
		}
		buf.append(">\n");

		// The cells are appended in the same order as the header columns built in getHead: date,
		// duration, level, method, thread, stack, message.
		this.logTime(rec, buf);

		this.logDuration(buf);

		this.logLevel(rec, buf);

		this.logMethod(buf);

		this.logThread(buf);

		this.logStack(rec, buf);

		this.logMessage(rec, buf);

		buf.append("</tr>\n");

		return buf.toString();

	}

	/**
	 * Append the message cell, with the thrown exception and its causes
	 */
	private void logMessage(LogRecord rec, StringBuilder buf) {
		buf.append("<td>");
		String msg = "";

		// A single FormatableObject parameter supplies its own HTML. Otherwise the record goes
		// through formatMessage and then Text2HTML.convert, unless the single parameter is
		// Log.NO_FORMAT, in which case the formatted text is kept as it is.
		if ((rec.getParameters() != null) && (rec.getParameters().length == 1)
				&& (rec.getParameters()[0] instanceof FormatableObject)) {
			msg = ((FormatableObject) rec.getParameters()[0]).toHTML();
		}
		else {
			msg = formatMessage(rec);
			if (rec.getParameters() == null || rec.getParameters().length != 1
					|| rec.getParameters()[0] != Log.NO_FORMAT) {
				msg = Text2HTML.convert(msg);
			}
		}

		buf.append(msg);

		Throwable t = rec.getThrown();
		if (t != null) {
			// The top throwable receives the message to decide on the leading break; each cause
			// then receives an empty string, so every cause starts on a new line.
			logThrowable(buf, msg, t);
			Throwable cause = t.getCause();
			while (cause != null) {
				logThrowable(buf, "", cause);
				cause = cause.getCause();
			}
		}

		buf.append("</td>\n");
	}

	/**
	 * A line break goes before the exception unless the message is exactly "&nbsp;". Frames are
	 * written as method(file:line), without the class name.
	 */
	static void logThrowable(StringBuilder buf, String msg, Throwable t) {
		if (t != null) {
			// The message is used only for this test and is never appended here.
			if (!msg.equals("&nbsp;")) {
				buf.append("<br>\n");
			}
			buf.append("<font color=\"red\">");
			if (t instanceof FormatableObject) {
				buf.append(((FormatableObject) t).toHTML());
			}
			else
				buf.append(Text2HTML.convert(t.toString()));
			buf.append("</font><br>\n<span>");
			StackTraceElement[] s = t.getStackTrace();
			for (StackTraceElement element : s) {
				buf.append("&nbsp; &nbsp; at ");
				buf.append(element.getMethodName());
				buf.append("(");
				buf.append(element.getFileName());
				buf.append(":");
				buf.append(element.getLineNumber());
				buf.append(")");
				buf.append("<br>\n");
			}
			buf.append("</span>");
		}
	}

	/**
	 * Append the stack cell (host name for critical records, then the stack items)
	 */
	private void logStack(LogRecord rec, StringBuilder buf) {
		buf.append("<td>");

		// add information to the critical error
		if (rec.getLevel() == Log.CRITICAL_LEVEL) {
			try {
				InetAddress iAddress = InetAddress.getLocalHost();
				String hostName = iAddress.getHostName();
				buf.append(hostName);
			}
			catch (Throwable e) {
				// Host name unavailable, it is not added
			}
		}

		for (Object oStack : stack) {
			buf.append(oStack);
			buf.append(" ");
		}
		buf.append("</td>\n");

	}

	private void logTime(LogRecord rec, StringBuilder buf) {
		buf.append("<td>");
		synchronized (dateTimeFormater) {
			buf.append(dateTimeFormater.format(new Date(rec.getMillis())));
		}
		buf.append("</td>\n");
	}

	private void logDuration(StringBuilder buf) {
		final long duration = System.currentTimeMillis() - beginTime;
		buf.append("<td>");
		buf.append(DurationFormater.getDurationString(duration));
		buf.append("</td>\n");
	}

	private void logThread(StringBuilder buf) {
		buf.append("<td>");
		buf.append(Thread.currentThread().getName() + " " + Log.getInfo());
		buf.append("</td>\n");
	}

	private void logLevel(LogRecord rec, StringBuilder buf) {
		buf.append("<td>");
		buf.append(rec.getLevel());
		buf.append("</td>\n");
	}

	private void logMethod(StringBuilder buf) {
		buf.append("<td>");
		// This trace starts inside the formatter. With logStackTrace set, every frame is written
		// on its own line, including the formatter's own frames.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (logStackTrace) {
			for (StackTraceElement s : stack) {
				logStackTrace(buf, s);
				buf.append("<br/>\n");
			}
		}
		else {
			StackTraceElement s = getStackBeforeLog(stack);
			if (s != null)
				logStackTrace(buf, s);
		}
		buf.append("</td>\n");
	}

	public void logStackTrace(StringBuilder buf, StackTraceElement s) {
		String className = s.getClassName();
		int dot = className.lastIndexOf(".");
		// enlève le package
		if (dot != -1) {
			className = className.substring(dot + 1);
		}
		// si classe trop longue prend les x derniers caractères
		if (className.length() > 32) {
			className = ".." + className.substring(className.length() - 30);
		}
		buf.append(className + "." + s.getMethodName() + "(" + s.getLineNumber() + ")");
	}

	private StackTraceElement getStackBeforeLog(StackTraceElement[] elements) {
		if (elements == null)
			return null;
		// Returns the first non-ignored frame after the first ignored one, so frames above the
		// logging code are skipped. Example: [X.a, Log.info (ignored), App.main] gives App.main.
		// The result is null when no frame is ignored or when every frame after the first ignored
		// one is ignored too.
		for (int i = 0; i < elements.length; i++) {
			StackTraceElement element = elements[i];
			if (isIgnored(element)) {
				for (int j = i; j < elements.length; j++) {
					element = elements[j];
					if (!isIgnored(element)) {
						return element;
					}
				}
			}
		}
		return null;
	}

	public boolean isIgnored(StackTraceElement element) {
		String name = element.getClassName();
		// Class names starting with $Proxy are always skipped. Other names match by plain prefix,
		// so the prefix "net.sf" also matches "net.sfx.Foo".
		if (name.startsWith("$Proxy")) {
			return true;
		}
		for (String s : ignoredLogPackages) {
			if (name.startsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param h
	 * @return String the message log
	 */
	@Override
	public String getHead(Handler h) {
		StringBuilder sb = new StringBuilder();
		String headDate;
		synchronized (dateTimeFormater) {
			headDate = dateTimeFormater.format(new Date());
		}
		// The heading shows the formatter name and the time at which the head is written, not the
		// time of any record.
		sb.append("<hr><html><head><h2>" + name + " " + headDate + "</h2>");

		// Pragma permet d'empêcher la mise en cache (text/html seulement)
		sb.append("\n<meta http-equiv=\"Pragma\" content=\"no-cache\">");
		// Expires indique l'expiration de la page (text/html seulement) comme Pragma
		sb.append("\n<meta http-equiv=\"Expires\" content=\"-1\">");

		sb.append("\n<style type=\"text/css\">");
		sb.append("\n<!--");
		sb.append(
				"\n body {\n    color: #003366;\n    background-color: #FFFFFD;\n}\n\nhtml {\n    font-family:Consolas, sans-serif;\n     font-size: .70em;\n    color: #003366;\n}");
		sb.append("\n .s { font-size: .6em; }");
		sb.append(
				"\n table {\n    \n    margin: 0px;\n    padding: 0px;\n    border: 0px solid black;\n    border-collapse: collapse;\n    empty-cells:show;\n    text-align:left; font-size: 1em; \n    vertical-align: middle;\n}\n b { font-weight: bold ; color : black; font-size: 0.9em;}");
		sb.append("\nth {background: #336699; color: #FFFFFF; text-align: left;}");
		sb.append("\n-->");
		sb.append("\n</style>");
		sb.append("\n</head>");
		sb.append("\n<body bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">\n");
		sb.append("\n<table cellspacing=0 cellpadding=1 border=1 bordercolor=\"#224466\" width=\"100%\">");
		// There are seven columns, and their widths add up to 100%. Adding a cell in format needs
		// a matching column here.
		sb.append(
				"\n<tr><th width='8%'>&nbsp;&nbsp;&nbsp;&nbsp;Date&nbsp;&nbsp;&nbsp;&nbsp;Time&nbsp;&nbsp;&nbsp;&nbsp;</th>"
						+ "<th width='5%'>Duration</th><th width='3%'>Level</th><th width='25%'>Method</th><th width='10%'>Thread</th>"
						+ "<th width='5%'>Stack</th><th width='44%'>Message</th></tr>\n");

		sb.append("\n");
		return sb.toString();
	}

	/**
	 * @param h
	 * @return String the message log
	 */
	@Override
	public String getTail(Handler h) {
		// Closes the table, body and html elements opened by getHead.
		return ("\n</table></body></html>\n");
	}
}
