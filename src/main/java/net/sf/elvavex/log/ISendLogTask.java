package net.sf.elvavex.log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process responsible to read the messages to log
 */
public interface ISendLogTask extends Runnable {

	/**
	 * Method to inject the reference and configuration to the task
	 * @param pHandler parent component (needed to report technical error)
	 * @param pQueue message queue to be logged
	 * @param pStop flag variable to stop the task
	 * @return the current task once prepared
	 */
	public ISendLogTask init(final CustomHandler pHandler, final BlockingQueue<String> pQueue, final AtomicBoolean pStop);

	/**
	 * @param pByteSize Max byte size of the buffer of messages of to log. When full, the buffer is sent
	 * @return the current task once prepared
	 */
	public ISendLogTask setSendBuffer(final int pByteSize);

	/**
	 * @param pMaxWaitBetweenSendingInSeconds Time period in second for the maximum delay to send the buffer of messages
	 * @return the current task once prepared
	 */
	public ISendLogTask setMaxWaitBetweenSendingInSeconds(final long pMaxWaitBetweenSendingInSeconds);

	/**
	 * @param pTimeoutReadNextMessageToLogInSeconds Timeout in seconds to read the next message to be log
	 * @return the current task once prepared
	 */
	public ISendLogTask setTimeoutReadNextMessageToLogInSeconds(final long pTimeoutReadNextMessageToLogInSeconds);

	/**
	 * @param pWaitAfterMessageQueueEmptyInSeconds Time period in second to wait before reading the next message when the messaging queue is empty
	 * @return the current task once prepared
	 */
	public ISendLogTask setWaitAfterMessageQueueEmptyInSeconds(final long pWaitAfterMessageQueueEmptyInSeconds);

	/**
	 * @param pWaitInSeconds time period in seconds between two sending attempt
	 * @return the current task once prepared
	 */
	public ISendLogTask setFirstWaitBeforeRetryInSeconds(final long pWaitInSeconds);

	/**
	 * @param pWaitInSeconds maximum time period in seconds between two sending attempt
	 * @return the current task once prepared
	 */
	public ISendLogTask setMaxWaitBeforeTheNextTryInSeconds(final long pWaitInSeconds);

}
