/*
 * Generic holder for one table object of type TType, null until setTable is called.
 */
package net.sf.fenrorio.tables;

public class Instance<TType> {

	private TType table;

	public TType table() {

		return this.table;
	}

	public void setTable(TType table) {

		this.table = table;
	}
}
