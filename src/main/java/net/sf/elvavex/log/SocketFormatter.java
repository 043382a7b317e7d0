/*
 * Formats each java.util.logging record as one line of JSON followed by a newline. format writes
 * the fields in a fixed order: a header with the application fields and this formatter's UTC start
 * date, then duration, level, host, calling method(s), thread, Log.getInfo(), the configured stack
 * list, and a detail object holding the message and the thrown exception chain. The start time is
 * fixed at construction, so the ref fields are identical for every record from one instance. The
 * host name is cached in a static field shared by all instances once it has been looked up.
 */
package net.sf.elvavex.log;

import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SocketFormatter extends Formatter {
    /**
     * Taken once per instance; logDuration is the current time minus this, e.g. a record formatted
     * 2500 ms after construction gets logDuration 2500.
     */
    private final long beginTime = System.currentTimeMillis();
    private final String beginYear;
    private final String beginMonth;
    private final String beginDay;
    private final String name;

    /**
     * Written into logStack on every call by calling toString on each element, so changes made to
     * this list between records show up in later output.
     */
    private final List<?> stack;
    /**
     * When true, logMethod writes every frame of the current call stack; when false, it writes
     * only the first frame that isIgnored does not reject.
     */
    private final boolean logStackTrace;
    private final String appName;
    private final String appID;

    private final Set<String> ignoredLogPackages;
    /**
     * Static, so one successful lookup serves all formatters; a failed lookup leaves it null,
     * which is written as the text null and retried on the next record.
     */
    private static String hostname = null;

    public SocketFormatter(String appName, String appID, String name, List<?> stack, Set<String> ignoredLogPackages, boolean logStackTrace) {
        this.name = name;
        this.stack = stack;
        // A synchronized view backed by the caller's set, so prefixes added through that set later
        // also apply to isIgnored.
        this.ignoredLogPackages = Collections.synchronizedSet(ignoredLogPackages);
        this.logStackTrace = logStackTrace;
        this.appName = appName;
        this.appID = appID;

        // Epoch seconds read at offset UTC, so the ref year, month and day follow UTC rather than
        // the local zone.
        LocalDateTime refDate = LocalDateTime.ofEpochSecond(beginTime / 1000, 0, ZoneOffset.UTC);
        beginYear = Integer.toString(refDate.get(ChronoField.YEAR));
        // Zero-padded to two digits, e.g. month 3 gives 03 and 11 stays 11; the day below is
        // padded the same way.
        beginMonth = (refDate.get(ChronoField.MONTH_OF_YEAR) < 10 ? "0" : "") + Integer.toString(refDate.get(ChronoField.MONTH_OF_YEAR));
        beginDay = (refDate.get(ChronoField.DAY_OF_MONTH) < 10 ? "0" : "") + Integer.toString(refDate.get(ChronoField.DAY_OF_MONTH));
    }

    @Override
    public String format(LogRecord rec) {
        if (hostname == null) {
            try {
                InetAddress iAddress = InetAddress.getLocalHost();
                hostname = iAddress.getHostName();
            } catch (Throwable e) {
                // Ne rien faire
            }
        }

        // A fresh Throwable captures the frames of this format call and of whatever called the
        // logger; logMethod either prints them all or picks one.
        StackTraceElement[] stack = new Throwable().getStackTrace();

        // Opens the JSON object with the header fields, so each field after it starts with a
        // comma; prepare4SendingAfterContent closes the object.
        StringBuilder buf = prepare4SendingBeforeContent(new StringBuilder(), rec.getMillis());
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

        // The trailing newline keeps each record on its own line.
        return prepare4SendingAfterContent(buf).append("\n").toString();
    }

    private String escape4JSON(String text) {
        // Null becomes an empty JSON string value rather than the text null.
        if (text == null) {
            return "";
        }
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // before quotes and line breaks.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Returns the first frame not rejected by isIgnored, or null when the array is null or every
     * frame is ignored.
     */
    private StackTraceElement getStackBeforeLog(StackTraceElement[] elements) {
        if (elements != null) {
            int i;
            for (i = 0; i < elements.length; i++) {
                StackTraceElement element = elements[i];
                if (!isIgnored(element))
                    return element;
                for (int j = i; j < elements.length; j++) {
                    element = elements[j];
                    if (!isIgnored(element))
                        return element;
                }
            }
        }

        return null;
    }

    private boolean isIgnored(StackTraceElement element) {
        String name = element.getClassName();

        // Dynamic proxy classes are skipped whatever prefixes are configured.
        if (name.startsWith("$Proxy"))
            return true;

        for (String s : ignoredLogPackages)
            if (name.startsWith(s))
                return true;

        return false;
    }

    private void logJsonDetail(LogRecord rec, StringBuilder buf) {
        buf.append("{\"message\":\"");

        String msg = "";
        // A lone FormatableObject parameter supplies the text through toTEXT; otherwise
        // Formatter.formatMessage localizes the message and fills in its parameters.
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

            // Causes follow the top exception in the same array, outermost first, e.g. a wrapper
            // with one cause yields two entries.
            Throwable cause = rec.getThrown().getCause();
            while (cause != null) {
                buf.append(",");
                logJsonThrowable(cause, buf);
                cause = cause.getCause();
            }

            buf.append("]");
        }

        buf.append("}");
    }

    private void logJsonStack(LogRecord rec, StringBuilder buf) {
        buf.append("[");

        // An empty list gives [], and a null element gives an empty string.
        for (int i = 0; i < stack.size(); i++) {
            if (i != 0)
                buf.append(",");

            buf.append("\"");
            buf.append(stack.get(i) == null ? "" : escape4JSON(stack.get(i).toString()));
            buf.append("\"");
        }

        buf.append("]");
    }

    private void logJsonStackTrace(StackTraceElement[] stacktrace, StringBuilder buf) {
        buf.append("\"stack\": [");

        for (int i = 0; i < stacktrace.length; i++) {
            StackTraceElement elt = stacktrace[i];
            if (i > 0)
                buf.append(",");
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

        // Negative numbers mean the line is unknown or the method is native, so the line key is
        // left out.
        if (stacktraceElement.getLineNumber() >= 0)
            buf.append(",\"line\":").append(stacktraceElement.getLineNumber());

        buf.append("}");
    }

    private void logJsonThrowable(Throwable t, StringBuilder buf) {
        buf.append("{");
        // The simple name drops the package, so two exceptions with the same name in different
        // packages look alike.
        buf.append("\"class\":\"").append(t.getClass().getSimpleName()).append("\",");

        buf.append("\"message\":\"");
        buf.append(escape4JSON(t instanceof FormatableObject ? ((FormatableObject) t).toTEXT() : t.getMessage()));
        buf.append("\",");

        logJsonStackTrace(t.getStackTrace(), buf);
        buf.append("}");
    }

    private void logMethod(StackTraceElement[] stack, StringBuilder buf) {
        if (logStackTrace) {
            boolean first = true;
            for (StackTraceElement ste : stack) {
                if (first)
                    first = false;
                else
                    buf.append(",");

                logMethodStack(buf, ste);
            }
        } else {
            StackTraceElement stackElt = getStackBeforeLog(stack);
            if (stackElt != null)
                logMethodStack(buf, stackElt);
        }
    }

    private void logMethodStack(StringBuilder buf, StackTraceElement s) {
        String classname = s.getClassName();

        // Keeps only the part after the last dot, e.g. a.b.Foo gives Foo; a name without a dot is
        // kept whole, because lastIndexOf returns -1.
        buf.append("{\"class\":\"").append(classname.substring(classname.lastIndexOf(".") + 1)).append("\",");
        buf.append("\"method\":\"").append(s.getMethodName()).append("\",");
        // The line is written as a quoted string here, whereas logJsonStackTrace writes it as a
        // number.
        buf.append("\"line\":\"").append(s.getLineNumber()).append("\"}");
    }

    private StringBuilder prepare4SendingAfterContent(final StringBuilder buffer) {
        buffer.append("}");

        return buffer;
    }

    private StringBuilder prepare4SendingBeforeContent(final StringBuilder buf, final long timestamp) {
        // logDate is the record's own time in ISO-8601 UTC form from Instant.toString, while
        // refTimestamp is this formatter's start in epoch milliseconds.
        return buf.append("{").append("\"appName\":\"")
                .append(escape4JSON(this.appName)).append("\",")
                .append("\"appID\":\"")
                .append(escape4JSON(this.appID)).append("\",")
                .append("\"logName\":\"")
                .append(escape4JSON(this.name)).append("\",")
                .append("\"refTimestamp\":\"")
                .append(beginTime).append("\",")
                .append("\"refYear\":\"")
                .append(beginYear).append("\",")
                .append("\"refMonth\":\"")
                .append(beginMonth).append("\",")
                .append("\"refDay\":\"")
                .append(beginDay).append("\",")
                .append("\"logDate\":\"")
                .append(Instant.ofEpochMilli(timestamp)).append("\"");
    }
}
