package net.sf.elvavex.log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Format the log records and queue them for a sending task running in its own thread
 */
public class CustomHandler extends Handler {

	/** Queue of the formatted messages waiting to be sent. */
	private final BlockingQueue<String> messageQueue;

	/** If true, the queue is closed. */
	private final AtomicBoolean stop = new AtomicBoolean(false);

	/** True once the formatter header has been queued. */
	private boolean doneHeader;

	/** Waiting time before to take into account the saturation of the queue */
	private final long timeoutQueueMessage = 200L;

	/**
	 * Constructor
	 * 
	 * @param pQueueSize maximum size of the queue of messages to be logged 
	 * @param pSendLogTask process responsible to read the messages to log 
	 */
	public CustomHandler(final int pQueueSize, final ISendLogTask pSendLogTask) {
		// The queue is bounded by pQueueSize. LinkedBlockingQueue rejects a size of zero or less
		// with an IllegalArgumentException.
		messageQueue = new LinkedBlockingQueue<String>(pQueueSize);
		// One sending thread is started per handler. It shares this queue and the stop flag, so it
		// sees close() through the flag.
		new Thread(pSendLogTask.init(this, messageQueue, stop), "example-log").start();
	}

	/**
	 * Full the queue of messages to be logged
	 */
	@Override
	public void publish(final LogRecord pRecord) {
		
		// Checks if we can log this message
		// Exit the method if not
		if (!isLoggable(pRecord)) {
			return;
		}

		// Write the file header only for the first message
		if (!doneHeader) {
			// The formatter head is queued before the first record, so the receiver gets the
			// header first. The head also passes through the duplicate check and the queue
			// timeout.
			queueMessage(pRecord, getFormatter().getHead(this));
			doneHeader = true;
		}

		// Create the log message
		final String msg = buildMessage(pRecord, "Fail to format the message", true);
		if (msg != null) {
			queueMessage(pRecord, msg);
		}
	}

	/**
	 * Unsupported method
	 */
	@Override
	public void flush() {
		// Log can not be flush
	}

	/**
	 * Check if the handler has been closed
	 */
	public boolean closed() {
		return stop.get();
	}

	/**
	 * Initiate the closing of the queue
	 */
	@Override
	public void close() throws SecurityException {
		// This does not wait for the sending task. The task notices the flag at its next loop
		// check.
		stop.set(true);
	}

	/**
	 * These helpers expose the protected Handler.reportError to the sending task, with the
	 * matching ErrorManager code.
	 */
	public void reportCloseError(final String pMessage, final Exception pException) {
		reportError(pMessage, pException, ErrorManager.CLOSE_FAILURE);
	}

	public void reportFlushError(final String pMessage, final Exception pException) {
		reportError(pMessage, pException, ErrorManager.FLUSH_FAILURE);
	}

	public void reportFormatError(final String pMessage, final Exception pException) {
		reportError(pMessage, pException, ErrorManager.FORMAT_FAILURE);
	}

	public void reportError(final String pMessage, final Exception pException) {
		reportError(pMessage, pException, ErrorManager.GENERIC_FAILURE);
	}

	public void reportOpenError(final String pMessage, final Exception pException) {
		reportError(pMessage, pException, ErrorManager.OPEN_FAILURE);
	}

	public void reportWriteError(final String pMessage, final Exception pException) {
		reportError(pMessage, pException, ErrorManager.WRITE_FAILURE);
	}

	/**
	 *
	 * @param record the record to format
	 * @param logContext message used when a format error is reported
	 * @param quiet if true, a format error is reported
	 * @return String <code>null</code> if the message can not be formatted
	 */
	private String buildMessage(final LogRecord record, final String logContext, final boolean quiet) {
		try {
			return getFormatter().format(record);
		}
		catch (final Exception exception) {
			if (quiet) {
				reportFormatError(logContext, exception);
			}
			return null;
		}
	}

	/**
	 * A message equal to one still waiting is not queued again, and contains() scans the whole
	 * queue. The offer waits up to 200 ms. After that, only SEVERE and above evict the oldest
	 * entries to make room, for up to about 10 s (10000000000 ns). Lower levels are reported and
	 * dropped.
	 */
	private boolean queueMessage(final LogRecord pRecord, final String pMsg) {
		try {
			// If this message is already in the queue, no need to continue
			if (messageQueue.contains(pMsg)) {
				return false;
			}

			// If this message is placed in the queue, no need to continue
			if (messageQueue.offer(pMsg, timeoutQueueMessage, TimeUnit.MILLISECONDS)) {
				return true;
			}

			// Case of a full queue and a severe message to queue : remove the oldest message
			if (pRecord.getLevel().intValue() >= Level.SEVERE.intValue()) {
				// Search a place for the message in the queue
				final long start = System.nanoTime();
				// Each poll frees one slot, but another publisher may take it first, hence the
				// retry loop. droppedMessage is null if the queue was emptied in between.
				String droppedMessage = messageQueue.poll();
				reportError("Message Queue is full, drop the message :\n" + droppedMessage, null);
				while (!messageQueue.offer(pMsg, timeoutQueueMessage, TimeUnit.MILLISECONDS)) {
					// Give up after 10 seconds
					if ((System.nanoTime() - start) < 10000000000L) {
						droppedMessage = messageQueue.poll();
						reportError("Message Queue is full, drop the message :\n" + droppedMessage, null);
					} else {
						reportError("Fail to queue the message :\n" + pMsg, null);
						return false;
					}
				}
			} else {
				reportError("Fail to queue the message :\n" + pMsg, null);
				return false;
			}
		} catch (InterruptedException e) {
			// Interrupted while waiting in offer: the message is reported and not queued.
			reportError("Fail to queue the message :\n" + pMsg, e);
			Thread.currentThread().interrupt();
			return false;
		}
		return false;
	}

}
