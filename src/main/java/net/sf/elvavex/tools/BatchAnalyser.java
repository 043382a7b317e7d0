package net.sf.elvavex.tools;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DurationFormater;

/**
 * Watches a running batch: samples the used heap and non-heap memory every second into the
 * maxima of its BatchStatus, and on halt logs the duration and the maxima to the batch's log.
 */
public class BatchAnalyser extends Thread {

	private static final long SAMPLE_MILLIS = 1000L;

	private static final long MB = 1024L * 1024L;

	private final BatchStatus batchStatus;
	private final Class<?> batchClass;
	private final String methodName;
	private final Log log;
	private final long startMillis;
	private volatile boolean running = true;

	public BatchAnalyser(BatchStatus batchStatus, Class<?> batchClass, String methodName) {
		super("BatchAnalyser-" + methodName);
		setDaemon(true);
		this.batchStatus = batchStatus;
		this.batchClass = batchClass;
		this.methodName = methodName;
		this.log = Log.getCurrent();
		this.startMillis = System.currentTimeMillis();
	}

	@Override
	public void run() {
		while (running) {
			sample();
			try {
				Thread.sleep(SAMPLE_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void sample() {
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		batchStatus.setMaxHeap(Math.max(batchStatus.getMaxHeap(), memory.getHeapMemoryUsage().getUsed()));
		batchStatus.setMaxNonHeap(Math.max(batchStatus.getMaxNonHeap(), memory.getNonHeapMemoryUsage().getUsed()));
	}

	/**
	 * Stops the sampling and logs the usage of the run.
	 *
	 * @param failure the failure of the batch, or null when it succeeded
	 */
	public void halt(Throwable failure) {
		running = false;
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		sample();
		log.info(batchClass.getName() + "." + methodName + (null == failure ? " done" : " failed (" + failure + ")")
				+ " in " + DurationFormater.getDurationString(System.currentTimeMillis() - startMillis)
				+ ", max heap " + batchStatus.getMaxHeap() / MB + " MB, max non-heap " + batchStatus.getMaxNonHeap() / MB + " MB");
	}
}
