package net.sf.fenrorio.command;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;

/**
 * A select that can report its bind values, the tables and columns it uses, and can swap one table
 * for another.
 */
public interface Select extends Command {
	/**
	 * Return the list of values linked to this request
	 * @param dialect
	 * @param list
	 */
	void getValues(Dialect dialect, Collection list);

	/**
	 * In SingleSelect, -1 means no limit.
	 */
	int getMaxResults();

	int getStartRow();

	Token[] getTokens();

	/**
	 * Returns tables used in this select!
	 */
	Set<Table> getUsedTables();

	Token getToken(String name);

	void retrieveUsedColumns(Set<Column> set, Table type);

	void replace(Table source, Table newone);

	Map<Table, Foreign> getReplacementForeign();

	@Override
	Select copy();
}
