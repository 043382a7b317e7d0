/*
 * Marks a plain SQL statement as writing and adds a batch flag and a transaction flag that copies
 * carry over; the setters return this typed as WritableStatement so calls can be chained.
 */
package net.sf.fenrorio.command;

public class WritableStatement extends PlainSQLStatement {

	private boolean executeAsBatch;
	private boolean disableTransaction = false;

	public WritableStatement() {
		// Without separate arguments the statement defaults to batch execution, while the
		// constructor taking sql with args turns batching off.
		setExecuteAsBatch(true);
	}
	
	public WritableStatement(String... sql) {
		addDefaultVersion(sql);
		setExecuteAsBatch(true);
	}
	
	public WritableStatement(String sql, Object[] args) {
		addDefaultVersion(sql, args);
		setExecuteAsBatch(false);
	}

	public WritableStatement(WritableStatement writableStatement) {
		// The superclass copy runs first, then both flags are copied, so a copy keeps the batch
		// choice made by the original's constructor.
		super(writableStatement);
		this.executeAsBatch = writableStatement.executeAsBatch;
		this.disableTransaction = writableStatement.disableTransaction;
	}
	
	/*
	 * (non-Javadoc)
	 * @see net.sf.fenrorio.command.Command#readOnly()
	 */
	@Override
	public boolean readOnly() {
		return false;
	}

	public boolean isExecuteAsBatch() {
		return executeAsBatch;
	}

	public WritableStatement setExecuteAsBatch(boolean executeAsBatch) {
		this.executeAsBatch = executeAsBatch;
		return this;
	}

	@Override
	public WritableStatement copy() {
		return new WritableStatement(this);
	}

	public boolean isDisableTransaction() {
		return disableTransaction;
	}

	public WritableStatement setDisableTransaction(boolean disableTransaction) {
		this.disableTransaction = disableTransaction;
		return this;
	}

	@Override
	public WritableStatement setLoadInBackgroundPriority(int loadInBackgroundPriority) {
		super.setLoadInBackgroundPriority(loadInBackgroundPriority);
		return this;
	}

	@Override
	public WritableStatement setBackgroundMaxWait(long backgroundMaxWait) {
		super.setBackgroundMaxWait(backgroundMaxWait);
		return this;
	}
}
