/*
 * Checks that CrudListenerList, given an update event, calls the bean's @OnChange method and not
 * its @OnAdd method. The bean records each call by name.
 */
package net.sf.elvono.crud.listeners;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.sf.elvono.crud.annotations.interceptors.OnAdd;
import net.sf.elvono.crud.annotations.interceptors.OnChange;
import net.sf.elvono.crud.annotations.org.TransientEntity;

import org.junit.jupiter.api.Test;

public class CrudListenerListTest {

	@TransientEntity
	public static class Bean {
		/**
		 * Calls are recorded in order, so the expected list also rules out an extra or repeated
		 * call.
		 */
		final List<String> calls = new ArrayList<>();

		@OnAdd
		public void added(CrudAddEvent event) {
			calls.add("add");
		}

		@OnChange
		public void changed(CrudChangeEvent event) {
			calls.add("change");
		}
	}

	/** An update runs the bean's @OnChange methods, not its @OnAdd ones. */
	@Test
	public void updateRunsOnChangeOnly() {
		Bean bean = new Bean();
		// The event carries only the bean; its two other arguments are null.
		new CrudListenerList().fireObjectUpdated(new CrudChangeEvent(null, null, bean));
		assertEquals(List.of("change"), bean.calls);
	}
}
