package net.sf.fenrorio.data;

/**
 * An iterator over rows in a result
 */
public class ResultIteratorRow extends AbstractResultIterator<ResultRow>  {

	/** Constructs a new result set iterator
	 * @param result result to iterate over
	 */
	public ResultIteratorRow(Result result) {
		super(result);
	}
	
	/**
	 * Each call creates a new ResultRow bound to the same result, so values are read on access
	 * rather than copied.
	 */
	@Override
	public ResultRow next() {
		int row = nextRow();
		return new ResultRow(result, row);
	}
}
