/*
 * Holds up to three SQL batches for one command: one for Oracle, one for SQL Server and a default.
 * It hands back the batch that matches a dialect. The add methods create each batch on first use
 * and then append to it, so repeated calls build up a multi-statement batch. getCommand routes
 * Oracle and SQL Server dialects to their own batch and falls back to the default when none was
 * added; any other dialect gets the default alone. The background loading settings travel with the
 * statement and are copied by the copy constructor.
 */
package net.sf.fenrorio.command;

import java.util.Arrays;
import java.util.Collection;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.batches.SQLBatchElement;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.oracle.OracleDialect;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;

public abstract class PlainSQLStatement implements Command {

	protected SQLBatch sqlServerVersion;
	protected SQLBatch oracleVersion;
	protected SQLBatch defaultVersion;

	public PlainSQLStatement() {
	}

	/**
	 * Each non-null batch is cloned rather than shared, so adding to the copy leaves the source's
	 * batches as they were; null batches stay null.
	 */
	public PlainSQLStatement(PlainSQLStatement c) {
		sqlServerVersion = c.sqlServerVersion == null ? null : c.sqlServerVersion.clone();
		oracleVersion = c.oracleVersion == null ? null : c.oracleVersion.clone();
		defaultVersion = c.defaultVersion == null ? null : c.defaultVersion.clone();
		loadInBackground = c.loadInBackground;
		backgroundMaxWait = c.backgroundMaxWait;
	}

	public PlainSQLStatement(String defaultVersion) {
		addDefaultVersion(defaultVersion);
	}

	/**
	 * Returns the default batch when no Oracle batch was added; if both are null the result is
	 * null.
	 */
	private SQLBatch getOracleVersion() {
		if (oracleVersion == null && defaultVersion != null) {
			return defaultVersion;
		}
		return oracleVersion;
	}

	public void addOracleVersion(String... sql) {
		if (oracleVersion == null) {
			oracleVersion = new SQLBatch();
		}
		for (String s : sql) {
			oracleVersion.add(s);
		}
	}

	private SQLBatch getSqlServerVersion() {
		if (sqlServerVersion == null && defaultVersion != null) {
			return defaultVersion;
		}
		return sqlServerVersion;
	}

	public void addSqlServerVersion(String... sql) {
		if (sqlServerVersion == null) {
			sqlServerVersion = new SQLBatch();
		}
		for (String s : sql) {
			sqlServerVersion.add(s);
		}
	}

	/**
	 * A dialect that is neither Oracle nor SQL Server never sees the dialect-specific batches, and
	 * gets null if no default was added.
	 */
	public SQLBatch getCommand(Dialect dialect) {
		if (dialect instanceof OracleDialect) {
			return getOracleVersion();
		}
		if (dialect instanceof SQLServerDialect) {
			return getSqlServerVersion();
		}
		return defaultVersion;
	}

	public SQLBatch getDefaultVersion() {
		return defaultVersion;
	}

	public void addDefaultVersion(final String sql, final Object[] args) {
		if (defaultVersion == null) {
			defaultVersion = new SQLBatch();
		}
		// A null args array makes Arrays.asList throw a NullPointerException, and by then the
		// empty default batch has already been created.
		defaultVersion.add(sql, Arrays.asList(args));
	}

	public void addDefaultVersion(final String sql, final Collection<?> args) {
		if (defaultVersion == null) {
			defaultVersion = new SQLBatch();
		}
		defaultVersion.add(sql, args);
	}

	public void addDefaultVersion(String... sql) {
		if (defaultVersion == null) {
			defaultVersion = new SQLBatch();
		}
		for (String s : sql) {
			defaultVersion.add(s);
		}
	}

	public void addDefaultVersion(SQLBatchElement elemnt) {
		if (defaultVersion == null) {
			defaultVersion = new SQLBatch();
		}

		defaultVersion.add(elemnt);
	}

	/**
	 * -1 means the statement runs in the foreground; any other value is taken as the background
	 * priority, so 0 counts as background too.
	 */
	private int loadInBackground = -1;
	private long backgroundMaxWait = 0;

	public boolean isLoadInBackground() {
		return loadInBackground != -1;
	}

	/**
	 * Load this statement in background, values == -1 do not load in
	 * background.
	 *
	 * @param priority Priority used to execute the statement
	 * @return This (Statement used to call this method)
	 */
	public PlainSQLStatement setLoadInBackgroundPriority(int priority) {
		this.loadInBackground = priority;
		return this;
	}

	public int getLoadInBackgroundPriority() {
		return loadInBackground;
	}

	public PlainSQLStatement setBackgroundMaxWait(long backgroundMaxWait) {
		this.backgroundMaxWait = backgroundMaxWait;
		return this;
	}

	public long getBackgroundMaxWait() {
		return backgroundMaxWait;
	}

	@Override
	public String toString() {
		return "SQL:" + defaultVersion;
	}
}
