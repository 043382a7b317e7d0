/*
 * Level for an external column. It keeps its own example and prefixes E to both its id and its
 * text form.
 */
package net.sf.fenrorio.warehouse;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class External extends Level 
{
	static final long serialVersionUID = 1;
	
	private String example;
	
	public External(String id, PhysicalColumn column) 
	{
		setId(id);
		setColumn(column);	
	}

	@Override
	public String getExample() {
		return example;
	}
	
	@Override
	public void setExample(String example) {
		this.example = example;
	}
	
	@Override
	public boolean isMeasure() 
	{
		return false;
	}
	
	@Override
	public String toString()
	{
		return "E " + getColumn();
	}
	
	@Override
	public String getId()
	{
		// Needs a parent, as set by ExternalColumns.add. Example: parent id SALES and id REGION
		// give ESALES_REGION.
		return "E" + super.getId();
	}
}
