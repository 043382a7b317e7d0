/*
 * Registers, per business type, the set of DisplayInterceptor classes to apply. Lookups use the
 * exact Class key, so interceptors registered for a supertype are not returned for a subtype.
 * mergeUnknownDisplayInterceptors fills in types this registry lacks from another registry.
 */
package net.sf.elvono.crud.actions;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cette classe contient les {@link DisplayInterceptor} à disposition pour un objet métier.
 * Si cet objet métier n'est pas connu, il dispose du mécanisme de fusion.
 *
 */
public class DisplayInterceptors {
	
	private static class InterceptorsForType<TData> implements Iterable<Class<? extends DisplayInterceptor<? super TData>>>{

		private final Set<Class<? extends DisplayInterceptor<? super TData>>> interceptors;
		
		public InterceptorsForType() {
			super();
			// A concurrent key set allows concurrent adds and iteration; adding the same class
			// twice keeps one entry.
			this.interceptors = ConcurrentHashMap.newKeySet();
		}
		
		public void add(final Class<? extends DisplayInterceptor<? super TData>> interceptor) {
			this.interceptors.add(interceptor);
		}
		
		@Override
		public Iterator<Class<? extends DisplayInterceptor<? super TData>>> iterator() {
			return this.interceptors.iterator();
		}
		
		public InterceptorsForType<TData> copy() {
			// The copy has its own set, so later additions to either registry do not reach the
			// other.
			final InterceptorsForType<TData> copy = new InterceptorsForType<>();
			copy.interceptors.addAll(this.interceptors);
			return copy;
		}
		
	}
	
	private final Map<Class<?>, InterceptorsForType<?>> displayInterceptors;
	
	public DisplayInterceptors() {
		super();
		this.displayInterceptors = new ConcurrentHashMap<>();
	}
	
	@SuppressWarnings("unchecked")
	public <TData> DisplayInterceptors addDisplayInterceptor(final Class<TData> type, final Class<? extends DisplayInterceptor<? super TData>> interceptor) {
		final InterceptorsForType<TData> set = (InterceptorsForType<TData>) this.displayInterceptors.computeIfAbsent(type, (k) -> new InterceptorsForType<>());
		set.add(interceptor);
		return this;
	}

	public void mergeUnknownDisplayInterceptors(final DisplayInterceptors other) {
		if( null == other) return;
		for(Map.Entry<Class<?>, InterceptorsForType<?>> entry : other.displayInterceptors.entrySet()) {
			Class<?> type = entry.getKey();
			// Only types absent here receive a copy; a type already present keeps its own
			// interceptors and gets nothing from other.
			this.displayInterceptors.computeIfAbsent(type, (k) -> entry.getValue().copy());
		}
	}

	@SuppressWarnings("unchecked")
	public <TData> Iterable<Class<? extends DisplayInterceptor<? super TData>>> getDisplayInterceptor(final Class<TData> type) {
		final InterceptorsForType<TData> set = (InterceptorsForType<TData>) this.displayInterceptors.get(type);
		// The returned set is the live one, so later registrations appear in it; an unknown type
		// gives an empty set.
		return null == set ? Collections.emptySet(): set;
	}
	
	public void clearDisplayInterceptors(final Class<?> type) {
		this.displayInterceptors.remove(type);
	}

}
