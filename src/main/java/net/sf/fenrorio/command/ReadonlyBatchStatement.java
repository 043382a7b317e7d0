/*
 * Pairs one SQL string with several argument rows for batched, read-only execution.
 */
package net.sf.fenrorio.command;

public class ReadonlyBatchStatement implements Command, Cloneable {

	private final String query;
	private final Object[][] args;

	public ReadonlyBatchStatement(final String query, Object[]... args) {
		this.query = query;
		this.args = args;
	}

	public String getQuery() {
		return query;
	}

	public Object[][] getArgs() {
		return args;
	}

	@Override
	public ReadonlyBatchStatement copy() {
		// Object.clone copies fields shallowly, so the copy shares the same query string and the
		// same args arrays.
		return clone();
	}

	/**
	 * @see Object#clone()
	 */
	@Override
	protected ReadonlyBatchStatement clone() {
		try {
			return (ReadonlyBatchStatement) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean readOnly() {
		return true;
	}
}
