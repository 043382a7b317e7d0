/*
 * Runs a TaskManager with two workers and a 300 ms limit per task, on one endless task and five
 * short ones. It checks that the endless task was asked to stop and that the short tasks ran on
 * worker threads named TaskManager-n-Worker-m. It also checks that add throws
 * IllegalStateException once the manager has finished.
 */
package net.sf.elvavex.tools.tasks;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class TaskManagerTest {

	@Test
	void tasksRunOnNamedWorkersAndAnOverlongTaskIsStopped() throws Exception {
		Set<String> workers = ConcurrentHashMap.newKeySet();
		AtomicBoolean stopped = new AtomicBoolean();
		TaskManager manager = new TaskManager(2).withMaxTaskRunTime(300, TimeUnit.MILLISECONDS);
		manager.add(new Task(new TaskId("endless", TaskManagerTest.class)) {
			@Override
			protected void compute() {
				// The loop ends only when isStopRequired turns true, which the 300 ms limit must
				// bring about; stopped records that it did.
				while (!isStopRequired()) {
					Thread.onSpinWait();
				}
				stopped.set(true);
			}

			@Override
			public String getStatusInformation() {
				return "looping";
			}
		});
		for (int i = 0; i < 5; i++) {
			manager.add(() -> workers.add(Thread.currentThread().getName()));
		}
		manager.start();
		// join waits at most 10 seconds, so a stop request that never comes fails the test instead
		// of hanging it.
		manager.join(10_000);

		assertFalse(manager.isAlive());
		assertTrue(stopped.get());
		assertFalse(workers.isEmpty());
		// The worker number is a single digit, in line with a pool of two.
		assertTrue(workers.stream().allMatch(name -> name.matches("TaskManager-\\d+-Worker-\\d")), workers.toString());
		assertThrows(IllegalStateException.class, () -> manager.add(() -> {}));
	}
}
