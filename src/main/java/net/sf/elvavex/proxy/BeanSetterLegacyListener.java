/*
 * Records bean changes in one process-wide instance, in a mode chosen by static switches: nothing,
 * CSV rows kept in memory, or one log line per change. CSV rows pile up in a buffer until
 * logChanges writes them to a dated file under the given directory, optionally mails that file,
 * and drops the buffer. The interceptor uses this instance as its default listener, so its mode
 * affects every proxy that keeps the default.
 */
package net.sf.elvavex.proxy;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.mail.MessageSender;
import net.sf.elvavex.tools.text.TextUtils;

/**
 * Imprime l'état des modification demandées à un bean.
 */
public class BeanSetterLegacyListener implements BeanValueChangedListener {
	public static final BeanSetterLegacyListener INSTANCE = new BeanSetterLegacyListener();

	/**
	 * These shared formats name the day folder and the hour-minute part of the file name.
	 */
	public static final SimpleDateFormat DIRECTORY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat FILE_FORMAT = new SimpleDateFormat("HH-mm");
	
	private BeanSetterLegacyListener() {
	}

	public static void disableDebugMode() {
		INSTANCE.DEBUG = DebugMode.NONE;
	}

	public static void enableCsvDebugMode() {
		INSTANCE.DEBUG = DebugMode.CSV;
	}

	public static void enableLogDebugMode() {
		INSTANCE.DEBUG = DebugMode.LOG;
	}
	
	public enum DebugMode {
		NONE,
		CSV,
		LOG
	}

	/** Mode d'affichage des modifications */
	private DebugMode DEBUG = DebugMode.NONE;
	
	private StringBuffer logBuffer;
	
	public String logMailReceiver;
	public String logMailSender;
	public String logMailHost;

	@Override
	public void valueChanged(final Object bean, final Method method, final Object oldValue, final Object newValue) {
	    // In mode NONE, the default, calls are ignored.
	    if (null != this.DEBUG && this.DEBUG != DebugMode.NONE) {
	        if (this.DEBUG == DebugMode.CSV) {
	            // The buffer is created lazily with a header row, so the header appears once per
	            // batch, after each flush.
	            if (this.logBuffer == null) {
	                this.logBuffer = new StringBuffer();
	                this.logBuffer.append("Classe;Nom;Methode;Old;New");
	            }
	            this.logBuffer.append("\n" + bean.getClass().getSimpleName() + ";" + format(bean) + " ; " + format(method.getName()) + " ; "
	                    + format(oldValue) + " ; " + format(newValue));
	        } else if (this.DEBUG == DebugMode.LOG) {
	            Log.getCurrent().info(bean + " ; " + method.getName() + " ; " + oldValue + " ; " + newValue);
	        }
			return;
		}
	}

	protected String format(final Object value) {
		if (value == null) {
			return null;
		}
		// Semicolons in values become spaces so they cannot split a CSV column; null stays null
		// and is written as the text "null".
		return value.toString().replace(';', ' ');
	}

	public static void logChanges(final String baseDirectory, final String baseFileName) {
		INSTANCE.doLogChanges(baseDirectory, baseFileName);
	}
	
	private void doLogChanges(final String baseDirectory, final String baseFileName) {
		if (this.logBuffer != null) {
			try {
				Log.getCurrent().info("Log changes");
				final Date date = new Date();
				// Example: base "logs" and name "changes" at 14:05 give
				// logs/<day>/changes-14-05.csv, where the day folder follows yyyy-MM-dd.
				final File directory = new File(baseDirectory, DIRECTORY_FORMAT.format(date));
				if (false == directory.exists()) {
					directory.mkdirs();
				}
				final File file = TextUtils.writeToFile(new File(directory, baseFileName + "-" + FILE_FORMAT.format(date) + ".csv"), this.logBuffer.toString());
				
				// All three mail fields must be set; otherwise the file is only written.
				if (this.logMailHost != null && this.logMailReceiver != null && this.logMailSender != null) {
					MessageSender.getInstance().sendMessageWithFile(
							this.logMailHost,
							this.logMailSender,
							"[SAMPLE APP] Changements " + file.getName(),
							"",
							file,
							this.logMailReceiver);
				}
			} catch (final Exception e) {
				Log.getCurrent().error("", e);
			}
		} else {
			Log.getCurrent().info("No changes");
		}
		// The buffer is dropped whether writing succeeded or not, so the next change starts a new
		// batch.
		this.logBuffer = null;
	}
}
