/*
 * Wraps another token as one column of a select list. Column, table, value, formatter and remark
 * queries all go straight to the wrapped token. The only thing it adds is an optional table alias,
 * and only getFullExpression uses it; getExpression and toString give the bare name. Copies share
 * the same wrapped token.
 */
package net.sf.fenrorio.expressions.tokens;

import java.util.Collection;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;

/**
 * Token that wraps a column used as a select source, optionally qualified by a
 * table alias.
 */
public final class SelectSourceToken extends Token {
	static final long serialVersionUID = 1L;
	private final Token column;
	/**
	 * Stays null until a setTableAlias method runs; while null, the name is written unqualified.
	 */
	private String tableAlias;

	public SelectSourceToken(SelectSourceToken source) {
		super(source);
		column = source.column;
		tableAlias = source.tableAlias;
		if (source == null) {
			throw new NullPointerException("Source token is null");
		}
		if (column == null) {
			throw new NullPointerException("Column is null");
		}
	}

	/**
	 * The copy refers to the same wrapped token as this one, so calling replace on a copy also
	 * changes the column seen by the original.
	 */
	@Override
	public SelectSourceToken copy() {
		return new SelectSourceToken(this);
	}

	@Override
	public void retrieveUsedColumns(final Set<Column> sources,
			final Table relation) {
		column.retrieveUsedColumns(sources, relation);
	}

	@Override
	public void replace(final Table source, final Table newone) {
		column.replace(source, newone);
	}

	public void setTableAlias(final String alias) {
		tableAlias = alias;
	}

	/**
	 * Wraps the given token and sets no alias; a null token is rejected with a
	 * NullPointerException.
	 */
	public SelectSourceToken(final Token source) {
		column = source;
		if (column == null) {
			throw new NullPointerException("Column is null");
		}
	}

	@Override
	public String getFullExpression(final Dialect dialect, final boolean setValue) {
		String alias = "";

		// With alias "t" and a column named "price" this gives "t.price"; without an alias it
		// gives just "price".
		if (tableAlias != null) {
			return tableAlias + "." + column.getName() + alias;
		}
		return column.getName() + alias;
	}

	@Override
	public String getExpression(final Dialect dialect, final boolean setValue) {
		return column.getName();
	}

	/**
	 * The table argument is ignored; the user alias replaces any earlier alias.
	 */
	@Override
	public void setTableAlias(final Table table, final String userAlias) {
		tableAlias = userAlias;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getValues(Dialect dialect, final Collection values) {
		column.getValues(dialect, values);
	}

	@Override
	public Column getSourceAsSingleColumn() {
		return column.getSourceAsSingleColumn();
	}

	@Override
	public Set<Column> getSource() {
		return column.getSource();
	}

	@Override
	public Set<Table> getTables() {
		return column.getTables();
	}

	@Override
	public boolean isCommand() {
		return false;
	}

	@Override
	public String toString() {
		return column.getName();
	}

	@Override
	public Formater getFormater() {
		return column.getFormater();
	}

	@Override
	public String getRemarks() {
		return column.getRemarks();
	}
}
