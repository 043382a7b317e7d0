package net.sf.fenrorio.expressions;

import java.util.Collection;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Table;

/**
 * Provides a boolean expression that is attached to a WHERE or JOIN clause
 * 
 * 
 */
public abstract class Expression {

	/**
	 * Returns (or generates) the SQL fragment supported by the provided SQL
	 * execution context
	 */
	public abstract String buildSQL(Dialect dialect, boolean setValue);

	/**
	 * Adds bound values to the list in operand order, which must match the placeholder order in
	 * buildSQL.
	 */
	public abstract void getValues(Dialect dialect, Collection list);

	public abstract Set<Table> getTables();

	public abstract void setTableAlias(Table table, String alias);

	public abstract int getConditionsCount();

	/**
	 * Returns a representation of this expressions that can be injected into a
	 * prepared statement
	 */
	public String toString() {
		// Always renders with the SQL Server dialect, whatever dialect runs the query, so the text
		// may differ from the executed SQL.
		return this.buildSQL(new SQLServerDialect(), true);
	}

	public abstract void retrieveUsedColumns(Set<Column> set,Table type);

	public abstract void replace(Table source, Table newone);

	/**
	 * Implementations here copy child nodes rather than sharing them.
	 */
	public abstract Expression copy();

}
