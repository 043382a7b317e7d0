/*
 * Wraps an iterator so that each call to next reports one processed row to an ImportProgress and
 * lets it log through the given Message, while hasNext and remove go straight to the wrapped
 * iterator.
 */
package net.renmetix.elvono.crud.importer;

import java.util.Iterator;
import java.util.Objects;

import net.sf.elvavex.tools.text.Message;

public class ProgressIterator<T> implements Iterator<T>{

	private final Iterator<T> delegate;
	private final ImportProgress progress;
	private final Message message;
	
	public ProgressIterator(Iterator<T> delegate, ImportProgress progress,Message message) {
		this.delegate = Objects.requireNonNull(delegate);
		this.progress = Objects.requireNonNull(progress);
		this.message = Objects.requireNonNull(message);
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public T next() {
		try {
		    return delegate.next();
		} finally {
			progress.rowProcessed();
			progress.logProgressIfNeeded(message);
		}

	}

	@Override
	public void remove() {
		delegate.remove();
	}

}
