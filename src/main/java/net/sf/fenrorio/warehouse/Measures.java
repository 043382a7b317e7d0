/*
 * Hierarchy of measures keyed by physical column and kept in insertion order. add creates a
 * Measure whose parent is this hierarchy. Adding a second measure for the same column replaces the
 * first but keeps its original position. getColumns and getFields both read that map.
 */
package net.sf.fenrorio.warehouse;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class Measures extends Hierarchy implements Serializable
{
	static final long serialVersionUID = 1;
	
	private LinkedHashMap<PhysicalColumn, Measure> levels;
	
	public Measures()
	{
		// The id is empty, so measure ids come out as an underscore followed by their own id, for
		// example _AMOUNT.
		setId("");
		setDescription("Mesures");
		levels = new LinkedHashMap<PhysicalColumn, Measure>();
	}
	
	/**
	 * Unlike the no-argument constructor, this sets neither id nor description. add,
	 * getColumns and getFields read levels.
	 */
	public Measures(String name)
	{
		setName(name);
		levels = new LinkedHashMap<PhysicalColumn, Measure>();
	}

	public Measures add(String id, PhysicalColumn column)
	{
		Measure m = new Measure(this, id, column);
		levels.put(column, m);
		return this;
	}
	
	/* (non-Javadoc)
	 * @see net.sf.fenrorio.warehouse.Hierarchy#isMeasure()
	 */
	@Override
	public boolean isMeasure() {
		return true;
	}
	
	public PhysicalColumn[] getColumns()
	{
	 	return levels.keySet().toArray(new PhysicalColumn[0]);
	}
	
	/* (non-Javadoc)
	 * @see net.sf.fenrorio.warehouse.Hierarchy#getFields()
	 */
	@Override
	public Collection<Measure> getFields() {
		return levels.values();
	}

	@Override
	public boolean isTimeDimension() {
		return false;
	}	
}
