package net.sf.fenrorio.conversion;

/**
 * A row number shared through a recursive build, starting at 0.
 */
public class RowCounter {

	private int counter = 0;

	public int getCounter() {
		return counter;
	}

	public void incrCounter() {
		counter++;
	}
}
