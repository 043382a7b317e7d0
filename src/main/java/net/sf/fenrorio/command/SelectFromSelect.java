/*
 * Describes a select whose rows come from another select. Its own columns, conditions and ordering
 * come from SingleSelect, while column collection and table replacement also walk into the source.
 * The copy constructor shares the source select instead of copying it.
 */
package net.sf.fenrorio.command;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;

public class SelectFromSelect extends SingleSelect {
	public SelectFromSelect(Select source,Token... column) {
		super(column);
		this.source = source;
	}

	public SelectFromSelect(final SelectFromSelect selectFromSelect) {
		super(selectFromSelect);
		this.source=selectFromSelect.source;
	}

	@Override
	public SelectFromSelect copy(){
		return new SelectFromSelect(this);
	}

	private final Select source;

	public Select getSource() {
		return source;
	}

	@Override
	public void retrieveUsedColumns(final Set<Column> set,final Table type) {
		super.retrieveUsedColumns(set, type);
		getSource().retrieveUsedColumns(set,type);
	}

	@Override
	public void replace(Table source, Table newone) {
		super.replace(source, newone);
		getSource().replace(source, newone);
	}

	@Override
	public Map<Table, Foreign> getReplacementForeign() {
		// Entries from the source are put last, so for a table present in both maps the source's
		// foreign wins.
		Map<Table, Foreign> f = new HashMap<>(super.getReplacementForeign());
		f.putAll(source.getReplacementForeign());
		return f;
	}

	@Override
	public void getValues(Dialect dialect, Collection list) {
		// Bind values are taken only from the source select.
		this.source.getValues(dialect, list);
	}
}
