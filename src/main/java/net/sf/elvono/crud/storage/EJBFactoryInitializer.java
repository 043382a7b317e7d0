/*
 * Initializes a list of factories in two phases: for each factory's SQL source it first opens and
 * closes a read-only connection on the calling thread, then it runs each factory's initialize. The
 * tasks run inline one after another, or on a fixed thread pool without waiting, or on a pool
 * while waiting for and checking every result. The builder-style setters choose the factories, the
 * mode, thread naming and pool size, and must be called before initialize. Each task sets a
 * per-thread log named from workerName and the factory class, and closes it when done.
 */
package net.sf.elvono.crud.storage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.Closable;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.sql.Tools;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

public class EJBFactoryInitializer {
	/**
	 * Static, so thread numbering continues across all initializer instances in the class loader.
	 */
	private static final AtomicLong counter = new AtomicLong();
	
	private List<EJBBaseFactory> factories;
	
	private boolean workInBackground;
	
	private String workerName;
	
	private boolean awaitInitialization;
	
	private int maxWorkers;

	
	public EJBFactoryInitializer () {
		//Init default values
		this.factories = new ArrayList<EJBBaseFactory>();
		this.workInBackground = true;
		this.workerName = "EJBFactory-Initializer";
		// Never below two, e.g. one CPU gives 2 and eight CPUs give 8.
		this.maxWorkers = Math.max(2, Runtime.getRuntime().availableProcessors());
		this.awaitInitialization = false;
	}

	public EJBFactoryInitializer addFactory(EJBBaseFactory...factories) {
		this.factories.addAll(Arrays.asList(factories));
		return this;
	}
	
	public EJBFactoryInitializer setWorkInBackground(boolean workInBackground) {
		this.workInBackground = workInBackground;
		return this;
	}
	
	
	public EJBFactoryInitializer setWorkerName(String workerName) {
		this.workerName = workerName;
		return this;
	}

	public EJBFactoryInitializer setMaxWorkers(int maxWorkers) {
		if (maxWorkers <= 0)
			throw new IllegalArgumentException("maxWorkers must be > 0");
		this.maxWorkers = maxWorkers;
		return this;
	}

	public EJBFactoryInitializer setAwaitInitialization(boolean awaitInitialization) {
		this.awaitInitialization = awaitInitialization;
		return this;
	}
	
	/**
	 * Starts the initialization process, it could launch background initialization
	 * @throws Exception 
	 */
	public void initialize() throws Exception {
		// With no factories nothing happens at all, not even the source bootstrap.
		if (factories.isEmpty())
			return;
		
		//always bootstrap first...
		initializeSources ();
		
		List<Callable<EJBBaseFactory>> tasks = new ArrayList<Callable<EJBBaseFactory>>();
		for (EJBBaseFactory factory : factories) {
			// One task per factory; the lambda reads workerName when it runs, not when it is
			// built.
			tasks.add(() -> {
				Log.setCurrent(workerName + "-" + factory.getClass().getName(), "");
				try {
					factory.initialize(new Message());
					return factory;
				} catch (Exception e) {
					Log.getCurrent().critical("Error while initializing factory: " + factory.getClass().getName(), e);
					// Logged and then rethrown, so an inline caller or a Future still sees the
					// failure.
					throw e;
				} finally {
					// Closed even on failure, since pool threads are reused by the next task.
					Log.closeCurrent();
				}
			});
		}
		
		// Inline mode: tasks run on the caller in list order, the first failure propagates and
		// leaves later factories uninitialized, and maxWorkers and awaitInitialization are not
		// used.
		if (!workInBackground) {
			for (Callable<EJBBaseFactory> task : tasks)
				task.call();
			return;
		}

		// Empfohlen: maxWorkers > 1, damit ggf. mehrere Init-Jobs parallel laufen können
		int nbWorkers = Math.min(factories.size(), maxWorkers);

		// Pool size is the smaller of factory count and maxWorkers, e.g. 3 factories with
		// maxWorkers 8 give 3 threads. Each thread gets a new ThreadGroup named workerName and a
		// name such as workerName-5 from the shared counter.
		ExecutorService executor = Executors.newFixedThreadPool(nbWorkers, r -> {
			ThreadGroup group = new ThreadGroup(workerName);
			Thread thread = new Thread(group, r);
			thread.setName(workerName + "-" + counter.incrementAndGet());	
			return thread;
		});

		// Fire-and-forget: the Futures are discarded, so failures show only in each task's log.
		// shutdown lets queued tasks finish while this method returns at once.
		if (!awaitInitialization) {
			for (Callable<EJBBaseFactory> task : tasks)
				executor.submit(task);

			executor.shutdown();
			return;
		}
		
		try {
			// IMPORTANT: invokeAll runs tasks in parallel, but blocks until all are done.
			List<Future<EJBBaseFactory>> futures = executor.invokeAll(tasks);
			// Futures come back in task order after all tasks have ended, so the first failing
			// factory in list order is the one reported.
			for (Future<EJBBaseFactory> future : futures) {
				EJBBaseFactory factory = null;
				try {
					// Runtime causes are rethrown unwrapped; checked causes leave wrapped in the
					// ExecutionException.
					factory = future.get();
				} catch (java.util.concurrent.ExecutionException e) {
					// Task exceptions are wrapped in ExecutionException; use cause for actionable info
					if (e.getCause() instanceof RuntimeException)
						throw (RuntimeException) e.getCause();
					else
						throw e;
				}

				// A task can return normally yet leave its factory uninitialized; that too aborts
				// the run.
				if (!factory.isInitialized()) 
					throw new PersistenceException ("Failed to initialize " + factory);
			}
		} finally {
			// Shut down in finally so the pool threads end even when a result check throws.
			executor.shutdown();
		}
	}
	
	/**
	 * Logs each factory with its source and opens one read-only connection, closing it at once. A
	 * failure to connect is swallowed here, so a bad source does not stop initialize at this step.
	 */
	private void initializeSources () {
		for (EJBBaseFactory factory : factories) {
			SQLSource source = factory.getSource();
			if (null != source) {
				String factoryClass = factory.getClass().getName();
				String sourceName = source.getName();
				Log.getCurrent().infoO ("Loading {0} using source {1}", factoryClass, sourceName);
				Connection conn = null;
				try {
					conn = source.getReadOnlyConnection();
				} catch (Exception e) {
					//ignore
				} finally {
					if (null != conn) {
						// Enable real closing on wrapped connections before closing them
						if (conn instanceof Closable) 
							((Closable) conn).setCloseEnabled(true);
						
						// Closing is enabled first so a Closable wrapper really releases the
						// connection instead of ignoring close.
						Tools.closeQuietly(conn);
					}
					
				}
			}
		}
	}
}
