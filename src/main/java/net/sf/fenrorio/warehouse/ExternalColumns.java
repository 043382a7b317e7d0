/*
 * Ordered, append-only collection of External levels, each attached as child of the dimension
 * passed to add. The list is created on the first add. Before that, iteration yields an empty
 * iterator instead of failing.
 */
package net.sf.fenrorio.warehouse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class ExternalColumns implements Iterable<External>
{
	static final long serialVersionUID = 1;
	
	private List<External> contents;
	
	public ExternalColumns add(String id, Dimension dimension, PhysicalColumn column)
	{
		External e = new External(id, column);
		// The parent must be set before getId is called on the new level.
		e.setParent(dimension);
		if (contents == null) {
			contents = new ArrayList<External>();
		}
		
		contents.add(e);
		return this;
	}

	@Override
	public Iterator<External> iterator() 
	{
		if (contents == null) {
			return Collections.<External>emptyList().iterator();	
		}
		return contents.iterator();
	}
}
