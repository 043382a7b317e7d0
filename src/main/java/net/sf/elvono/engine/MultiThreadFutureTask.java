/*
 * Runs one task per entity on a fixed pool of nbMaxThread threads and waits for all of them before
 * returning. Set the thread count and task supplier through the chained setters before calling
 * execute; a null or empty collection does nothing.
 */
package net.sf.elvono.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.cache.ThreadLocalLRUCache;

public class MultiThreadFutureTask<T> {

	private int nbMaxThread = 1;
	/**
	 * The default supplier builds tasks that only convert the entity to a string.
	 */
	private Function<T,Runnable> taskSupplier = entity -> () -> Objects.toString(entity);
	
	public MultiThreadFutureTask<T> setNbMaxThread(int nbMaxThread) {
		if(nbMaxThread <=0) throw new IllegalArgumentException("nbMaxThread must be > 0");
		this.nbMaxThread = nbMaxThread;
		return this;
	}

	public MultiThreadFutureTask<T> setTaskSupplier(Function<T,Runnable> taskSupplier) {
		this.taskSupplier = Objects.requireNonNull(taskSupplier);
		return this;
	}

	public void execute(Collection<T> entities) {
		if(! ObjectUtils.isNullOrEmpty(entities)) {
			doMultiThread(entities);
		}
	}

	private void doMultiThread(Collection<T> entities) {
		ThreadLocalLRUCache.startCache();
		ExecutorService executor = Executors.newFixedThreadPool(nbMaxThread);
		List<Future<?>> futures = new ArrayList<Future<?>>();
		try {
			for (T entity : entities) {
				// Null entities are skipped and get no task.
				if(null == entity) continue;
				Runnable task = taskSupplier.apply(entity);
				Future<?> future = executor.submit(task);
				futures.add(future);
			}
		} finally {
			// Shutdown refuses new tasks but lets submitted ones finish. Each future is then
			// awaited, and a failing task is logged, not rethrown, so one failure does not stop
			// the others. The cache is ended only after every submitted task has finished, also
			// when the supplier throws part way.
			executor.shutdown();
		    for (Future<?> future : futures) {
				try {
					future.get();
				} catch (Exception e) {
					Log.getCurrent().critical("",e);
				}
		    }
			ThreadLocalLRUCache.endCache();
		}

	}
	

}
