/*
 * Dimension field placed at a numeric level, with an example value and a navigation flag that is
 * true unless cleared.
 */
package net.sf.fenrorio.warehouse;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class Level extends Field
{
	static final long serialVersionUID = 1;
	
	private String example;
	
	/**
	 * Defaults to true, so Dimension's navigation queries include levels that never set this flag.
	 */
	private boolean acceptNavigation = true;
	
	/**
	 * Leaves parent, id and column null, so set them before calling getId or getDescription.
	 */
	public Level() {
	}
	
	public Level(Dimension parent, String id, PhysicalColumn column, int level) 
	{
		setParent(parent);
		setId(id);
		setColumn(column);
		setLevel(level);
	}

	public String getExample() {
		return example;
	}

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
		return "L" + getLevel() + " " + getColumn();
	}

	public boolean isAcceptNavigation() {
		return acceptNavigation;
	}

	public void setAcceptNavigation(boolean acceptNavigation) {
		this.acceptNavigation = acceptNavigation;
	}
}
