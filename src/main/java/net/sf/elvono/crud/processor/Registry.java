/*
 * Keeps at most one visibility processor per annotation type in a HashMap, with typed lookup by
 * annotation class.
 */
package net.sf.elvono.crud.processor;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Registry {
	
	private final Map<Class<? extends Annotation>, VisibilityProcessor<?>> processors = new HashMap<Class<? extends Annotation>, VisibilityProcessor<?>>();
	
	public Collection<Class<? extends Annotation>> listRegisteredTypes() {
		// The unmodifiable view reflects later registrations but rejects changes made through it.
		return Collections.unmodifiableSet(processors.keySet());
	}
	
	public <T extends Annotation> VisibilityProcessor<T> getProcessor(Class<T> annotation) {
		VisibilityProcessor<?> processor = processors.get(annotation);
		// Unchecked cast; returns null when the type has no processor.
		return (VisibilityProcessor<T>) processor;
	}

	public <T extends Annotation>void setProcessor(Class<T> annotation,
			VisibilityProcessor<T> processor) {
		
		VisibilityProcessor<T> previous = getProcessor(annotation);
		if (null == previous) {
			processors.put(annotation, processor);
			return;
		}
		
		// Registering the same processor instance again is a no-op; only a different one is
		// refused.
		if (processor == previous)
			return;
		
		throw new IllegalStateException("Processor is already set for annotation: " + annotation);
	}
	
	
}
