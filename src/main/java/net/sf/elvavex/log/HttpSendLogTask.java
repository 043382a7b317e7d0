package net.sf.elvavex.log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Component to manage the sending of messages to log to the log server
 */
public class HttpSendLogTask implements ISendLogTask {
	
	/** Characters to use between messages */
	private static final byte[] NEW_LINE = "\n".getBytes();

	/** Endpoint of the server to send messages to be logged */
	private final URL logEndpoint;

	/** Buffer of messages before sending */
	private final List<String> messagesBuffer = new ArrayList<String>();

	/** Log messaging queue to consume */
	private BlockingQueue<String> messageQueue;

	/** Max byte size of the buffer of messages of to log. When full, the buffer is sent */
	private int bufferByteSize = 64000;
	
	/** Last time in second that messages have been sent */
	private long lastSendInSeconds = 0;

	/** Indicate if the last attempt to send the messages to the server failed */
	private boolean lastSendFail = false;

	/** Time period between two sending attempt */
	private long waitBeforeTheNextTryInSeconds = 5 ;

	/** First time period between two sending attempt, restored after a successful send */
	private long firstWaitBeforeTheNextTryInSeconds = 5;
	
	/** Max time period between two sending attempt */
	private long maxWaitBeforeTheNextTryInSeconds= 5 * 60;

	/** Max time in second to wait before sending the unsent messages */
	private long maxWaitBetweenSendingInSeconds = 60;

	/** Timeout in seconds to read the next message to be log, and to wait for the log server's response */
	private long timeoutReadNextMessageToLogInSeconds = 60;

	/** Time in second to wait before reading the next message when the messaging queue is empty */
	private long waitAfterMessageQueueEmptyInSeconds = 5;

	// references
	private CustomHandler parentHandler;

	/**
	 * This is the same flag that CustomHandler.close() sets.
	 */
	private AtomicBoolean stop;

	/**
	 * The URL must open an HttpURLConnection, such as http or https, because internalSendMessages
	 * casts to it.
	 */
	public HttpSendLogTask(URL pLogEndpoint) {
		logEndpoint = pLogEndpoint;
	}
	
	@Override
	public void run() {
		
		System.out.println(Instant.now()+" - Start send log threads");
		lastSendInSeconds = (System.nanoTime() / 1000000000L);
		
		// The inner loop drains the queue until a read times out. The task then pauses and polls
		// again, and leaves only on the stop flag or an interrupt.
		while (!stop.get()) {
			
			String message = null;
			
			// While lastSendFail is set, no new messages are read. Only the buffered ones are
			// retried, and the queue fills up meanwhile.
			try {
		
				// Loop over the log queue until the thread ask to stop
				while (!stop.get() && (lastSendFail || (message = readNextMessage()) != null)) {
					
					// Check if the logging server needs to be checked
					if (lastSendFail) {
						System.err.println(Instant.now()+" - Previous send log fail - sleep " +
								waitBeforeTheNextTryInSeconds + "s - queue size : " + messageQueue.size() +
								" log lines - buffer size : " + messagesBuffer.size() +
								" lines (" + messagesBuffer.stream().mapToInt((m) -> m.getBytes().length).sum() + " bytes)");
						message = null;
						try {
							// With the defaults, the wait is 5 s after the first failure and
							// doubles after each further failure, capped at 300 s: 5, 10, 20, 40,
							// 80, 160, 300.
							Thread.sleep(waitBeforeTheNextTryInSeconds * 1000);
						} catch (InterruptedException e) {
							parentHandler.reportError("Waiting period before next try to \"send log\" was interrupted", null);
							return;
						}
						sendMessages();
						continue;
					}
					
					// Check if the message is too big for the buffer to send
					int messageSize = message.getBytes().length;
					// The buffer is sent first, then the large message is sent alone. If the first
					// send failed, the message joins the unsent buffer and the second call retries
					// at once.
					if (messageSize > bufferByteSize) {
						sendMessages();
						messagesBuffer.add(message);
						sendMessages();
						continue;
					}
					
					// Check if will be able to add the new message to the buffer depending on his byte size
					if (messagesBuffer.stream().mapToInt((m) -> m.getBytes().length).sum() + messageSize > bufferByteSize) {
						// For example, 63900 buffered bytes plus a 200-byte message gives 64100,
						// which is over 64000, so the buffer is sent and the message starts the
						// next one. If that send fails, the message is still added, so the buffer
						// can exceed bufferByteSize.
						sendMessages();
						messagesBuffer.add(message);
						continue;
					}
					
					messagesBuffer.add(message);
					
					// Check if the maximum delay before sending the messages is elapsed
					if (((System.nanoTime() / 1000000000L) - lastSendInSeconds) >= maxWaitBetweenSendingInSeconds) {
						// Until a first send, the age counts from the start of the task. The values
						// come from nanoTime and are only compared as differences.
						sendMessages();
					}
				}
			} catch (InterruptedException e) {
				parentHandler.reportError("Waiting for the next message in the queue was interrupted", null);
				return;
			}

			// Send the buffered messages when the maximum delay is elapsed while the queue is idle
			if (!lastSendFail && ((System.nanoTime() / 1000000000L) - lastSendInSeconds) >= maxWaitBetweenSendingInSeconds) {
				sendMessages();
			}
		
			try {
				// This pause follows a read that returned nothing within
				// timeoutReadNextMessageToLogInSeconds.
				Thread.sleep(waitAfterMessageQueueEmptyInSeconds * 1000);
			} catch (InterruptedException e) {
				parentHandler.reportError("Waiting period after an empty queue was interrupted", null);
				return;
			}
		}
		sendMessages();
		System.out.println(Instant.now()+" - Stop send log threads");
	}
	
	@Override
	public ISendLogTask init(CustomHandler pHandler, BlockingQueue<String> pQueue, AtomicBoolean pStop) {
		parentHandler = pHandler;
		messageQueue = pQueue;
		stop = pStop;
		return this;
	}
	
	@Override
	public ISendLogTask setSendBuffer(int pByteSize) {
		bufferByteSize = pByteSize;
		return this;
	}

	@Override
	public ISendLogTask setMaxWaitBetweenSendingInSeconds(long pMaxWaitBetweenSendingInSeconds) {
		maxWaitBetweenSendingInSeconds = pMaxWaitBetweenSendingInSeconds;
		return this;
	}
	
	@Override
	public ISendLogTask setMaxWaitBeforeTheNextTryInSeconds(long pMaxWaitBeforeTheNextTryInSeconds) {
		maxWaitBeforeTheNextTryInSeconds = pMaxWaitBeforeTheNextTryInSeconds;
		return this;
	}

	@Override
	public ISendLogTask setTimeoutReadNextMessageToLogInSeconds(long pTimeoutReadNextMessageToLogInSeconds) {
		timeoutReadNextMessageToLogInSeconds = pTimeoutReadNextMessageToLogInSeconds;
		return this;
	}

	@Override
	public ISendLogTask setWaitAfterMessageQueueEmptyInSeconds(long pWaitAfterMessageQueueEmptyInSeconds) {
		waitAfterMessageQueueEmptyInSeconds = pWaitAfterMessageQueueEmptyInSeconds;
		return this;
	}

	@Override
	public ISendLogTask setFirstWaitBeforeRetryInSeconds(long pWaitInSeconds) {
		waitBeforeTheNextTryInSeconds = pWaitInSeconds;
		firstWaitBeforeTheNextTryInSeconds = pWaitInSeconds;
		return this;
	}
	
	/**
	 * Used to send the messages to be logged, handle exponential backoff in case of failure
	 */
	private void sendMessages() {
		// On success the buffer is cleared and the wait is reset to the first wait. The first failure only
		// sets lastSendFail, and later failures double the wait up to
		// maxWaitBeforeTheNextTryInSeconds. The buffer is kept for the retry.
		if (internalSendMessages()) {
			if (lastSendFail) {
				System.err.println(Instant.now()+" - Log server comeback");
			}
			messagesBuffer.clear();
			lastSendFail = false;
			waitBeforeTheNextTryInSeconds = firstWaitBeforeTheNextTryInSeconds;
		} else {
			System.err.println(Instant.now()+" - Fail to send the last group of logs");
			if (!lastSendFail) {
				lastSendFail = true;
			} else {
				waitBeforeTheNextTryInSeconds = Math.min(waitBeforeTheNextTryInSeconds * 2, maxWaitBeforeTheNextTryInSeconds);
			}
		}
	}

	/**
	 * Send to the log server the messages in the buffer
	 */
	private boolean internalSendMessages() {
		
		// Nothing to send
		if (messagesBuffer.isEmpty()) {
			// An empty buffer counts as a success and leaves lastSendInSeconds unchanged.
			return true;
		}
		
		// The time is taken before the attempt, so a failed send also restarts the max-wait timer.
		lastSendInSeconds = (System.nanoTime() / 1000000000L);

		HttpURLConnection cnx2LogServer = null;
		try {
			cnx2LogServer = (HttpURLConnection) logEndpoint.openConnection();
			try {
				cnx2LogServer.setRequestMethod("POST");
			} catch (ProtocolException e) {
				System.err.println(Instant.now()+" - Fail to init the request to send to the log server");
				e.printStackTrace();
				return false;
			}
			cnx2LogServer.setDoOutput(true);
			// A server that never answers fails the send instead of holding the thread past the stop flag.
			cnx2LogServer.setReadTimeout((int) (timeoutReadNextMessageToLogInSeconds * 1000));
			cnx2LogServer.setRequestProperty("Content-Type", "application/json");
			cnx2LogServer.setRequestProperty("Accept", "*/*");
			// send request
			try (final OutputStream wr = cnx2LogServer.getOutputStream()) {
				// The body is the buffered messages joined by one "\n", with no trailing newline,
				// encoded in the platform default charset.
				boolean first = true;
				for (String message : messagesBuffer) {
					if (first) {
						first = false;
					} else {
						wr.write(NEW_LINE);
					}
					wr.write(message.getBytes());
				}
				wr.flush();
			} catch (IOException e) {
				System.err.println(Instant.now()+" - Fail to write the logs into the request");
				e.printStackTrace();
				return false;
			}
			try {
				int responseCode = cnx2LogServer.getResponseCode();
				// Any 2xx code is a success. Any other code keeps the buffer for a retry.
				if (responseCode >= 200 && responseCode < 300) {
					return true;
				}
				System.err.println(Instant.now()+" - The log server respond with a " + responseCode + " code.");
				return false;
			} catch (SocketException e) {
				System.err.println(Instant.now()+" - Fail to read the log server response : " + e);
				return false;
			} catch (IOException e) {
				System.err.println(Instant.now()+" - Fail to read the log server response");
				e.printStackTrace();
				return false;
			}
		} catch (IOException e1) {
			System.err.println(Instant.now()+" - Fail to connect to the log server endpoint");
			e1.printStackTrace();
			return false;
		} finally {
			if (cnx2LogServer != null) {
				try {
					cnx2LogServer.disconnect();
				} catch (Exception e) {
					parentHandler.reportCloseError("Fail to connect to the log server endpoint", e);
					return false;
				}
			}
		}
	}

	/**
	 * Read the message queue for the next message to log
	 * @return the next message to be logged, null if the timeout is elapsed
	 * @exception InterruptedException thread interrupted while waiting
	 */
	private String readNextMessage() throws InterruptedException {
		// Returns null when the timeout elapses, which ends the inner loop in run().
		return messageQueue.poll(timeoutReadNextMessageToLogInSeconds, TimeUnit.SECONDS);
	}

}
