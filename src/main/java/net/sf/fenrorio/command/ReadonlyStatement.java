/*
 * Extends the per-dialect SQL statement with flags that a read-only query runner reads. The flags
 * cover whether full column metadata is wanted and for which table name, whether read errors are
 * ignored, whether the statement is limited and whether progress is logged. Constructors load the
 * default batch from a string with arguments or from a TextQuery. Setters return this so calls can
 * be chained, and the background overrides narrow the return type for the same purpose.
 */
package net.sf.fenrorio.command;

import java.util.Collection;
import java.util.Collections;

import net.sf.fenrorio.sql.TextQuery;

public class ReadonlyStatement extends PlainSQLStatement {

	private boolean retrieveFullMeta = false;
	private String tableName;
	private boolean ignoreReadErrors = false;
	/**
	 * Starts true, unlike the other flags, so a statement is limited unless
	 * setLimitedStatement(false) is called.
	 */
	private boolean limitedStatement = true;
	private boolean logProgression = false;

	public ReadonlyStatement() {
		super();
	}

	public ReadonlyStatement(final String defaultVersion, Object... args) {
		super();
		addDefaultVersion(defaultVersion, args);
	}

	public ReadonlyStatement(String defaultVersion, Collection<?> args) {
		super();
		// The collection goes through toArray into the Object[] overload, so its iteration order
		// becomes the argument order.
		addDefaultVersion(defaultVersion, args.toArray());
	}

	public ReadonlyStatement(final TextQuery query) {
		super();
		addDefaultVersion(query.convert());
	}

	/**
	 * All flags and tableName are carried over, along with the state copied by the superclass
	 * constructor.
	 */
	public ReadonlyStatement(final ReadonlyStatement statement) {
		super(statement);
		this.retrieveFullMeta = statement.retrieveFullMeta;
		this.tableName = statement.tableName;
		this.ignoreReadErrors = statement.ignoreReadErrors;
		this.limitedStatement = statement.limitedStatement;
		this.logProgression = statement.logProgression;
	}

	/**
	 * Sets both the metadata flag and the destination table name; the no-argument form below
	 * leaves any earlier table name in place.
	 */
	public ReadonlyStatement requireMetaData(final String destTableName) {
		this.setRetrieveFullMeta(true);
		this.setTableName(destTableName);
		return this;
	}

	public ReadonlyStatement requireMetaData() {
		this.setRetrieveFullMeta(true);
		return this;
	}

	@Override
	public ReadonlyStatement copy() {
		return new ReadonlyStatement(this);
	}

	@Override
	public boolean readOnly() {
		return true;
	}

	public boolean isRetrieveFullMeta() {
		return retrieveFullMeta;
	}

	protected void setRetrieveFullMeta(final boolean retrieveMeta) {
		this.retrieveFullMeta = retrieveMeta;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * @return This (Statement used to call this method)
	 */
	public ReadonlyStatement setTableName(final String tableName) {
		this.tableName = tableName;
		return this;
	}

	/**
	 * Load this statement in background, values == -1 do not load in
	 * background.
	 *
	 * @param priority
	 * @return This (Statement used to call this method)
	 */
	@Override
	public ReadonlyStatement setLoadInBackgroundPriority(int priority) {
		super.setLoadInBackgroundPriority(priority);
		return this;
	}

	@Override
	public ReadonlyStatement setBackgroundMaxWait(long backgroundMaxWait) {
		super.setBackgroundMaxWait(backgroundMaxWait);
		return this;
	}

	/**
	 * @return the ignoreReadErrors
	 */
	public boolean isIgnoreReadErrors() {
		return ignoreReadErrors;
	}

	/**
	 * @param ignoreReadErrors the ignoreReadErrors to set
	 */
	public ReadonlyStatement setIgnoreReadErrors(boolean ignoreReadErrors) {
		this.ignoreReadErrors = ignoreReadErrors;
		return this;
	}

	/**
	 * Reads only the first element of the default batch, so arguments of dialect-specific batches
	 * or of later elements are never returned. With no default batch or no first element, an empty
	 * list comes back.
	 */
	public Collection<?> getArguments() {
		if (null != defaultVersion && null != defaultVersion.getFirst()) {
			return defaultVersion.getFirst().getValues();
		}
		return Collections.emptyList();
	}

	public boolean isLimitedStatement() {
		return limitedStatement;
	}

	public ReadonlyStatement setLimitedStatement(boolean limiteStatement) {
		this.limitedStatement = limiteStatement;
		return this;
	}

	public boolean isLogProgression() {
		return logProgression;
	}

	public void setLogProgression(boolean logProgression) {
		this.logProgression = logProgression;
	}
}
