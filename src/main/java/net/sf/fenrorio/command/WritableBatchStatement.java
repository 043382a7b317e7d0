/*
 * Carries one SQL string and an array of argument rows, plus flags for transaction and batch
 * execution and an update count set from outside; copy returns a shallow clone, so the copy shares
 * the query and the same args array.
 */
package net.sf.fenrorio.command;

import java.util.Collection;

public class WritableBatchStatement implements Command, Cloneable {
	private final String query;
	private final Object[][]args;
	private boolean disableTransaction;
	private boolean executeAsBatch;
	private int updateCount;

	public WritableBatchStatement(String query, Collection<? extends Object[]>args) {
		this.query = query;
		// Turns the collection into an array with one element per argument row; the row arrays
		// themselves are the collection's own, not copies.
		this.args = args.toArray(new Object[0][]);
	}
	
	public WritableBatchStatement(String query, Object[]... args) {
		this.query = query;
		// The varargs array is kept as given, so later changes the caller makes to it show through
		// getArgs.
		this.args = args;
	}

	public String getQuery() {
		return query;
	}

	public Object[][] getArgs() {
		return args;
	}

	@Override
	public WritableBatchStatement copy() {
		return clone();
	}

	@Override
	protected WritableBatchStatement clone() {
		try {
			return (WritableBatchStatement)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean readOnly() {
		return false;
	}

	public boolean isDisableTransaction() {
		return disableTransaction;
	}

	public WritableBatchStatement setDisableTransaction(boolean disableTransaction) {
		this.disableTransaction = disableTransaction;
		return this;
	}

	public boolean isExecuteAsBatch() {
		return executeAsBatch;
	}

	public void setExecuteAsBatch(boolean executeAsBatch) {
		this.executeAsBatch = executeAsBatch;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	
}
