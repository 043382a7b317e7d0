/*
 * Formats each log record as one text line: wall-clock time, formatter name, time elapsed since
 * construction, a three-letter level, each element of the shared stack collection, then the
 * message and any throwable with its stack trace. The time and duration strings are cached per
 * second between calls, so each instance keeps mutable state.
 */
package net.sf.elvavex.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.sf.elvavex.tools.date.DurationFormater;

public class ConsoleFormater extends Formatter {
	private final long beginTime = System.currentTimeMillis();
	private final String name;
	private final Collection<?> stack;
	private final DateFormat dateTimeFormater = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
	private long lastTime;
	private String lastTimeString = null;
	private long lastDuration;
	private String lastDurationString = null;

	public ConsoleFormater(final String name, final Collection<?> stack) {
		this.name = null == name ? "" : name;//$NON-NLS-1$
		this.stack = stack;
	}

	@Override
	public String format(final LogRecord rec) {
		final StringBuilder buf = new StringBuilder(1000);
		buf.append(getTime(rec));
		buf.append(" ");//$NON-NLS-1$
		buf.append(name);
		buf.append(" ");//$NON-NLS-1$
		final long duration = System.currentTimeMillis() - beginTime;
		buf.append(getDuration(duration));
		buf.append(" ");//$NON-NLS-1$
		final Level level = rec.getLevel();
		if (level != null) {
			// Level names are cut to their first three characters; for example, INFO becomes INF
			// and WARNING becomes WAR.
			buf.append(level.toString().substring(0, 3));
		}
		buf.append(" ");//$NON-NLS-1$
		// The stack collection is held by reference, so its contents at format time are written,
		// each via toString and followed by a space.
		for (final Object oStack : this.stack) {
			buf.append(oStack);
			buf.append(" ");//$NON-NLS-1$
		}
		buf.append(" "); //$NON-NLS-1$
		final String msg = formatMessage(rec);
		buf.append(msg);

		final Throwable t = rec.getThrown();
		if (t != null) {
			// When the message is blank, the throwable text starts on a new line instead of
			// following it.
			if (msg.trim().length() == 0) {
				buf.append("\n");//$NON-NLS-1$
			}
			buf.append(t.toString());
			buf.append("\n");//$NON-NLS-1$
			final StringWriter st = new StringWriter();
			t.printStackTrace(new PrintWriter(st));
			st.flush();
			buf.append(st.getBuffer());
		}
		buf.append("\n");//$NON-NLS-1$
		return buf.toString();
	}

	private String getTime(final LogRecord rec) {
		final long sec = rec.getMillis() / 1000;
		// Records stamped within the same second as the previous one reuse the cached HH:mm:ss
		// string.
		if (null != lastTimeString && sec == lastTime) {
			return lastTimeString;
		}
		final String time = this.dateTimeFormater.format(new Date(rec.getMillis()));
		lastTimeString = time;
		lastTime = sec;
		return time;
	}

	private String getDuration(final long duration) {
		final long sec = duration / 1000;
		// Within the same elapsed second, only the millisecond digits change, so three of them are
		// appended to the cached prefix; for example, 5123 ms then 5987 ms share the prefix and
		// end in 123 and 987.
		if (null != lastDurationString && sec == lastDuration) {
			final String millis = DurationFormater.get3DigitNumber((int) (duration % 1000));
			return lastDurationString + millis;
		}
		final String durS = DurationFormater.getDurationString(duration);
		// Caches the full duration string minus its last three characters, which are the part
		// replaced by the millisecond digits above.
		lastDurationString = durS.substring(0, durS.length() - 3);
		lastDuration = sec;
		return durS;
	}

	@Override
	public String getHead(final Handler h) {
		return "";//$NON-NLS-1$
	}

	@Override
	public String getTail(final Handler h) {
		return "";//$NON-NLS-1$
	}
}
