/*
 * Field marked as a measure, built from its parent hierarchy, local id and column. Its level stays
 * 0.
 */
package net.sf.fenrorio.warehouse;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class Measure extends Field 
{
	static final long serialVersionUID = 1;
	
	public Measure(Hierarchy parent, String id, PhysicalColumn column)
	{
		setParent(parent);
		setId(id);
		setColumn(column);
	}

	@Override
	public boolean isMeasure() 
	{
		return true;
	}
}
