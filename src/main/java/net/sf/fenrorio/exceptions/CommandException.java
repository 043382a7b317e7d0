package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Command;

/**
 * Abstract exception valid for DDL and DML commands. Provides the information
 * required to debug command issues
 * 
 * 
 */
public abstract class CommandException extends OrmException {
	/** Generated Serial */
	static final long serialVersionUID = 1L;

	/** Failing SQL statement */
	private String sql;

	/** Command that failed */
	private Command command;

	/** SQLBatch that failed */
	private SQLBatch batch;

	/**
	 * Keeps only the statement text, so the command is null; getMessage prefixes the SQL.
	 */
	public CommandException(Throwable source, String sql) {
		super(source);
		setSql(sql);
	}

	/**
	 * Constructs an OrmException with a custom message that is not caused by
	 * another exception
	 */
	public CommandException(String message, Command command) {
		// Carries no cause and no SQL, so getMessage returns the plain message.
		super(message);
		setCommand(command);
	}

	public CommandException(Throwable source, Command command, String sql) {
		super(source);
		setSql(sql);
		setCommand(command);
	}

	/**
	 * Default constructor for all other exceptions wrapping the cause
	 */
	public CommandException(Throwable e, Command command, SQLBatch sql) {
		// The batch is kept but sql stays null, so the message gets no query prefix unless setSql
		// is called later.
		super(e);
		setBatch(sql);
		setCommand(command);
	}

	/**
	 * Constructor to use to promote an unknown OrmException to a CommandExcption
	 * to provide additional information
	 */
	public CommandException(Throwable e) {
		// All three fields stay null; the message comes from the wrapped cause alone.
		super(e);
	}

	/**
	 * Throwable.toString reads this method, so the prefix also shows in printed stack traces.
	 */
	public String getMessage() {
		if (null == sql) {
			return super.getMessage();
		} else {
			// For example, SQL "select 1" gives "Query [select 1] caused " followed by the
			// inherited message.
			return "Query [" + sql + "] caused " + super.getMessage();
		}
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public SQLBatch getBatch() {
		return batch;
	}

	public void setBatch(SQLBatch batch) {
		this.batch = batch;
	}

}
