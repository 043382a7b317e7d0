package net.sf.fenrorio.data;

import java.util.PrimitiveIterator;

/**
 * An iterator over rows in a result
 */
public class ResultIteratorInt extends AbstractResultIterator<Integer> implements PrimitiveIterator.OfInt {

	/** Constructs a new result set iterator
	 * @param result result to iterate over
	 */
	public ResultIteratorInt(Result result) {
		super(result);
	}
	
	/**
	 * Hands out the row number from nextRow as a primitive int.
	 */
	@Override
	public int nextInt() {
		return nextRow();
	}
}
