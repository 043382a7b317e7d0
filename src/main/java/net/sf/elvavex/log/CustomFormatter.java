package net.sf.elvavex.log;

import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Custom logging.
 * 
 */
public class CustomFormatter extends Formatter {
	/**
	 * Writes each record as one JSON object with no trailing newline; beginTime anchors
	 * logDuration and the ref fields.
	 */
	private final long beginTime = System.currentTimeMillis();
	private final String beginYear;
	private final String beginMonth;
	private final String beginDay;
	private final String name;
	private final Collection<?> stack;
	private final boolean logStackTrace;
	private final String appName;
	private final String appID;
	private final Set<String> ignoredLogPackages;

	/**
	 * Shared by all instances and resolved on the first format call; if the lookup fails it stays
	 * null, is written as null, and is retried on the next record.
	 */
	private static String hostname = null;

	/**
	 * Formatter constructor.
	 * 
	 * @param name
	 *            log name
	 * @param stack
	 *            dynamic stack context
	 * @param logStackTrace
	 *            true if all the stack trace has to be displayed
	 */
	public CustomFormatter(final String appName, final String appID, final String name, final Collection<?> stack,
			final Set<String> ignoredLogPackages, final boolean logStackTrace) {
		super();
		this.name = name;
		this.stack = stack;
		// The set is wrapped, not copied, so later changes by the caller still affect which frames
		// are skipped.
		this.ignoredLogPackages = Collections.synchronizedSet(ignoredLogPackages);
		this.logStackTrace = logStackTrace;
		this.appName = appName;
		this.appID = appID;

		// Reference date that simplify timestamp
		LocalDateTime refDate = LocalDateTime.ofEpochSecond(beginTime / 1000, /* nanosecond */ 0, ZoneOffset.UTC);
		// Reference fields use UTC, and month and day are zero-padded to two digits, e.g. March 5
		// gives "03" and "05".
		beginYear = Integer.toString(refDate.get(ChronoField.YEAR));
		beginMonth = ((refDate.get(ChronoField.MONTH_OF_YEAR) < 10) ? "0" : "") + Integer.toString(refDate.get(ChronoField.MONTH_OF_YEAR));
		beginDay = ((refDate.get(ChronoField.DAY_OF_MONTH) < 10) ? "0" : "") + Integer.toString(refDate.get(ChronoField.DAY_OF_MONTH));
	}

	@Override
	public String format(final LogRecord rec) {
		if (hostname == null) {
			try {
				InetAddress iAddress = InetAddress.getLocalHost();
				hostname = iAddress.getHostName();
			} catch (Throwable e) {
				// Do not want to stop execution because of this kind of technical
				// problems !
			}
		}

		// Captured here, so the top frames belong to this formatter and the logging framework;
		// ignoredLogPackages must cover them for the caller to be found.
		StackTraceElement[] stack = new Throwable().getStackTrace();

		StringBuilder buf = prepare4SendingBeforeContent(new StringBuilder(), rec.getMillis());
		// Measured at formatting time from formatter creation, not from the record timestamp.
		buf.append(",\"logDuration\":").append(System.currentTimeMillis() - beginTime);
		buf.append(",\"logLevel\":\"").append(rec.getLevel()).append("\"");
		buf.append(",\"logHostname\":\"").append(hostname).append("\"");
		buf.append(",\"logMethod\":[");
		logMethod(stack, buf);
		buf.append("]");
		buf.append(",\"logThread\":\"").append(escape4JSON(Thread.currentThread().getName())).append("\"");
		buf.append(",\"logInfo\":\"").append(escape4JSON(String.valueOf(Log.getInfo()))).append("\"");
		buf.append(",\"logStack\": ");
		logJsonStack(rec, buf);
		buf.append(",\"logDetail\":");
		logJsonDetail(rec, buf);

		return prepare4SendingAfterContent(buf).toString();
	}

	private String escape4JSON(final String text) {
		if (text == null) {
			return "";
		}
		// Backslashes must be replaced first, or the backslashes added for quotes and control
		// characters would be doubled. These five characters get short escapes, any other control
		// character becomes a \\u escape, and null becomes an empty string.
		String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\t", "\\t");
		StringBuilder sb = new StringBuilder(escaped.length());
		for (char c : escaped.toCharArray()) {
			if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Retrieve the stack element that leads to the log call.
	 * 
	 * @param elements
	 *            stack trace elements
	 * @return the stack trace element
	 */
	private StackTraceElement getStackBeforeLog(final StackTraceElement[] elements) {
		if (elements == null) {
			return null;
		}
		for (int i = 0; i < elements.length; i++) {
			StackTraceElement element = elements[i];

			// Returns the first frame whose class is not ignored, or null when every frame is
			// ignored.
			if (!isIgnored(element)) {
				return element;
			}

			for (int j = i; j < elements.length; j++) {
				element = elements[j];
				if (!isIgnored(element)) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Indicate if the stack trace element has to be ignored.
	 * 
	 * @param element
	 *            the stack trace element
	 * @return true for proxy classes and classes of the ignored packages
	 */
	private boolean isIgnored(final StackTraceElement element) {
		String name = element.getClassName();
		// Prefix tests: "$Proxy" matches dynamic proxy classes in the default package, and a
		// listed package "com.a" also matches "com.ab".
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
	 * Log the message of the record and its throwable followed by its causes.
	 * 
	 * @param rec
	 *            the log record
	 * @param buf
	 *            the buffer used for building the serialized output
	 */
	private void logJsonDetail(final LogRecord rec, StringBuilder buf) {
		buf.append("{\"message\":\"");
		String msg = "";
		// A single FormatableObject parameter supplies its own text through toTEXT instead of the
		// message pattern.
		if (rec.getParameters() != null && rec.getParameters().length == 1
				&& rec.getParameters()[0] instanceof FormatableObject) {
			msg = ((FormatableObject) rec.getParameters()[0]).toTEXT();
		} else {
			msg = formatMessage(rec);
		}

		buf.append(escape4JSON(msg));
		buf.append("\"");
		if (rec.getThrown() != null) {
			buf.append(",\"thrown\": [");
			logJsonThrowable(rec.getThrown(), buf);
			Throwable cause = rec.getThrown().getCause();
			// Each cause follows the thrown exception in the array, outermost first.
			while (cause != null) {
				buf.append(",");
				logJsonThrowable(cause, buf);
				cause = cause.getCause();
			}
			buf.append("]");
		}
		buf.append("}");
	}

	/** Serialize stack context. */
	private void logJsonStack(final LogRecord rec, StringBuilder buf) {
		buf.append("[");
		boolean first = true;
		for (final Object oStack : stack) {
			if (!first) {
				buf.append(",");
			}
			buf.append("\"");
			// Null stack entries become empty strings.
			buf.append((oStack == null) ? "" : escape4JSON(oStack.toString()));
			buf.append("\"");

			first = false;
		}
		buf.append("]");
	}

	private void logJsonStackTrace(StackTraceElement[] stacktrace, StringBuilder buf) {
		buf.append("\"stack\": [");
		for (int i = 0; i < stacktrace.length; i++) {
			StackTraceElement elt = stacktrace[i];
			if (i > 0) {
				buf.append(",");
			}
			logJsonStackTrace(elt, buf);
		}
		buf.append("]");
	}

	private void logJsonStackTrace(StackTraceElement stacktraceElement, StringBuilder buf) {
		buf.append("{\"file\":\"");
		buf.append(stacktraceElement.getFileName());
		buf.append("\",\"method\":\"");
		buf.append(stacktraceElement.getMethodName());
		buf.append("\"");
		// Negative line numbers mean unknown or native, so the field is left out.
		if (stacktraceElement.getLineNumber() >= 0) {
			buf.append(",\"line\":").append(stacktraceElement.getLineNumber());
		}
		buf.append("}");
	}

	private void logJsonThrowable(Throwable t, StringBuilder buf) {
		buf.append("{");
		buf.append("\"class\":\"").append(t.getClass().getSimpleName()).append("\",");
		buf.append("\"message\":\"");
		buf.append(escape4JSON((t instanceof FormatableObject) ? ((FormatableObject) t).toTEXT() : t.getMessage()));
		buf.append("\",");
		logJsonStackTrace(t.getStackTrace(), buf);
		buf.append("}");

	}

	/**
	 * Log the calling methods from the supplied stack trace as JSON.
	 * 
	 * @param stack
	 *            the current stack trace
	 * @param buf
	 *            the buffer used for building the serialized output
	 */
	private void logMethod(final StackTraceElement[] stack, StringBuilder buf) {
		StackTraceElement stackElt;

		// With logStackTrace every captured frame is listed, including the formatter's own;
		// otherwise only the first non-ignored frame, or an empty array.
		if (logStackTrace) {
			boolean first = true;
			for (StackTraceElement ste : stack) {
				if (first) {
					first = false;
				} else {
					buf.append(",");
				}
				logMethodStack(buf, ste);
			}
		} else {
			stackElt = getStackBeforeLog(stack);
			if (stackElt != null) {
				logMethodStack(buf, stackElt);
			}
		}

	}

	private void logMethodStack(StringBuilder buf, StackTraceElement s) {
		String classname = s.getClassName();
		// Keeps only the simple class name; lastIndexOf gives -1 without a dot, so the full name
		// is kept. The line is written as a string here, unlike the number in logJsonStackTrace.
		buf.append("{\"class\":\"").append(classname.substring(classname.lastIndexOf(".") + 1))
				.append("\",");
		buf.append("\"method\":\"").append(s.getMethodName()).append("\",");
		buf.append("\"line\":\"").append(s.getLineNumber()).append("\"}");
	}

	/**
	 * Content to append after the log message itself.
	 * 
	 * @param buffer
	 *            the buffer used for building the serialized output
	 * @return the modified buffer
	 */
	private StringBuilder prepare4SendingAfterContent(StringBuilder buffer) {
		// Closes the object opened in prepare4SendingBeforeContent; the two must stay paired.
		return buffer.append("}");
	}

	/**
	 * Content to append before the log message itself.
	 * 
	 * @param buf
	 *            the buffer used for building the serialized output
	 * @param timestamp
	 *            timestamp of the log record
	 * @return the modified buffer
	 */
	private StringBuilder prepare4SendingBeforeContent(StringBuilder buf, long timestamp) {
		// Ref
		return buf.append("{")
				// Application
				.append("\"appName\":\"").append(escape4JSON(appName)).append("\",")
				.append("\"appID\":\"").append(escape4JSON(appID)).append("\",")
				// Log
				.append("\"logName\":\"").append(escape4JSON(name)).append("\",")
				// Reference
				.append("\"refTimestamp\":\"").append(beginTime).append("\",")
				.append("\"refYear\":\"").append(beginYear).append("\",")
				.append("\"refMonth\":\"").append(beginMonth).append("\",")
				.append("\"refDay\":\"").append(beginDay).append("\",")
				// Timestamp (could be calculated from ref values + duration)
				.append("\"logDate\":\"").append(Instant.ofEpochMilli(timestamp)).append("\"");
	}
}
