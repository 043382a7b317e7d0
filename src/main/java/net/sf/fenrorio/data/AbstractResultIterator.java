/*
 * Base for iterators over the rows of a Result that may still be loading. hasNext and nextRow both
 * rethrow any exception stored on the Result. nextRow hands subclasses the next row index, and it
 * repeats its checks until that row is loaded or the Result is complete with no rows left.
 */
package net.sf.fenrorio.data;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

public abstract class AbstractResultIterator<E> implements Iterator<E> {

	protected final Result result;

	private int current = 0;

	/**
	 * True when the data uses no locks; nextRow then returns each row index without asking
	 * isRowLoaded.
	 */
	private final boolean skipRowLoadedCheck;

	public AbstractResultIterator(Result r) {
		result = Objects.requireNonNull(r);
		if (!r.getData().isUseLocks()) {
			skipRowLoadedCheck = true;
			if (!r.isFullyLoaded()) {
				System.err.println("Warning, you should call Result.loadComplete before iterating");
			}
		} else {
			skipRowLoadedCheck = false;
		}
	}

	@Override
	public boolean hasNext() {
		ResultException.rethrow(result.getException());
		// While loading goes on this stays true even at the row count, so nextRow can still end
		// with NoSuchElementException.
		return !result.isFullyLoaded() || current < result.getRowCount();
	}

	protected int nextRow() throws NoSuchElementException {
		int row = current;
		while (true) {
			if(result.isFullyLoaded() && row >= result.getRowCount()) {
				throw new NoSuchElementException();
			}
			ResultException.rethrow(result.getException());
			try {
				// Without locks the row is not checked; otherwise leave the loop once the row is loaded
				if (skipRowLoadedCheck || result.isRowLoaded(row)) {
					current++;
					return row;
				}
			} catch (InterruptedException e) {
			    // Interruption leaves the iterator as NoSuchElementException, keeping the
			    // InterruptedException as cause.
			    NoSuchElementException nsee = new NoSuchElementException(e.getMessage());
			    nsee.initCause(e);
			    throw nsee;
			}

		}

	}
}
