/*
 * Each thread gets the prefix plus a running number starting at 1, and every thread gets the
 * daemon flag fixed at construction.
 */
package net.sf.elvavex.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads "prefix-1", "prefix-2"... and gives them the daemon flag.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String prefix;
	private final boolean daemon;
	private final AtomicInteger count = new AtomicInteger();

	public NamedThreadFactory(String prefix, boolean daemon) {
		this.prefix = prefix;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// incrementAndGet keeps the numbers unique when threads are created concurrently.
		Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
		thread.setDaemon(daemon);
		return thread;
	}
}
