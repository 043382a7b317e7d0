package net.sf.fenrorio.warehouse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;

/**
 * A Hierarchy whose levels each map one physical column. Levels are kept in insertion order and
 * are also indexed by column for lookup.
 */
public class Dimension extends Hierarchy implements Serializable
{
	static final long serialVersionUID = 1;
	
	private final ArrayList<Level> levels = new ArrayList<Level>();
	
	/**
	 * This is the lowest possible order. getColumnsWithinLevel(MAX_DETAILS) returns every level,
	 * since every int is >= it.
	 */
	public static final int MAX_DETAILS = Integer.MIN_VALUE;
	/**
	 * getLevelOrder returns this for a null column. As a threshold in getDetaillestColumns, it
	 * keeps every level whose order is below Integer.MAX_VALUE.
	 */
	public static final int NO_DETAILS = Integer.MAX_VALUE;
	
	private final HashMap<Column, Level> levelsByColumn = new HashMap<Column, Level>();
	/**
	 * Built once, on the first miss in getLevel. Levels added after that can be found only through
	 * levelsByColumn.
	 */
	private HashMap<String, Level> levelsByColumnName = null;
	
	public Dimension(String id, String description)
	{
		this(id, description, "");
	}
	
	/**
	 * @param id the code
	 * @param description the dimension's description
	 * @param example an example of better dimension column
	 */
	public Dimension(String id, String description, String example)
	{
		setId(id);
		setDescription(description);
		setExample(example);		
	}
	/**
	 * 
	 * @param id  the code
	 * @param column the column mapping
	 * @param level a value > 0 determine a more detailed level, a value < 0 is determine a less detailed level 
	 * @return self
	 */
	@SuppressWarnings("hiding")
	public Dimension add(String id, PhysicalColumn column, int level, String example)
	{
		Level l = new Level(this, id, column,  level);
		l.setExample(example);
		add(l);
		return this;
	}

	/**
	 * 
	 * @param id  the code
	 * @param column the column mapping
	 * @param level a value > 0 determine a more detailed level, a value < 0 is determine a less detailed level 
	 * @param acceptNavigation set it suggest to the usersInterface that this level might be a good stat to display
	 * @return self
	 */
	@SuppressWarnings("hiding")
	public Dimension add(String id, PhysicalColumn column, int level, String example, boolean acceptNavigation)
	{
		Level l = new Level(this, id, column,  level);
		l.setExample(example);
		l.setAcceptNavigation(acceptNavigation);
		add(l);
		return this;
	}
	
	/**
	 * 
	 * @param id  the code
	 * @param column the column mapping
	 * @param level a value > 0 determine a more detailed level, a value < 0 is determine a less detailed level 
	 * @param contentsLabel an other column by wich this level could be replaced for showing details
	 * @return self
	 */
	@SuppressWarnings("hiding")
	public Dimension add(String id, PhysicalColumn column, int level, String example, PhysicalColumn contentsLabel)
	{
		Level l = new Level(this, id, column,  level);
		l.setExample(example);
		l.setContentsLabel(contentsLabel);
		add(l);
		return this;
	}
	
	/**
	 * 
	 * @param id  the code
	 * @param column the column mapping
	 * @param level a value > 0 determine a more detailed level, a value < 0 is determine a less detailed level 
	 * @param contentsLabel an other column by wich this level could be replaced for showing details
	 * @param acceptNavigation set it suggest to the usersInterface that this level might be a good stat to display
	 * @return self
	 */
	@SuppressWarnings("hiding")
	public Dimension add(String id, PhysicalColumn column, int level, String example, PhysicalColumn contentsLabel, boolean acceptNavigation)
	{
		Level l = new Level(this, id, column,  level);
		l.setExample(example);
		l.setContentsLabel(contentsLabel);
		l.setAcceptNavigation(acceptNavigation);
		add(l);
		return this;
	}
	
	/**
	 * A second level on the same column replaces the first in levelsByColumn, but both stay in
	 * levels.
	 */
	public Dimension add(Level level)
	{
		levels.add(level);
		levelsByColumn.put(level.getColumn(),level);
		return this;
	}
	
	/**
	 * A null column gives NO_DETAILS. A non-null column must resolve to a level by key or by name,
	 * otherwise getLevel returns null and this dereferences it.
	 */
	public int getLevelOrder(Column column)
	{
		if (column == null) {
			return NO_DETAILS;
		}
		return getLevel(column).getLevel();
	}
	
	/**
	 * Tries an exact key match first, then falls back to the column name. If two levels share a
	 * name, the last one added wins in the name index.
	 */
	public Level getLevel(Column column)
	{
		Level level = levelsByColumn.get(column);
		if (level != null) {
			return level;
		}
		
		if (levelsByColumnName == null)
		{
			levelsByColumnName = new HashMap<String, Level>();
			for (int i = 0; i<levels.size(); i++)
			{
				Level l = levels.get(i);
				
				levelsByColumnName.put(l.getColumn().getName(), l);
			}
		}
	
		return levelsByColumnName.get(column.getName());
	}

	@Override
	public Collection<Level> getFields() {
		return levels;
	}
	/**
	 * Each column of this dimension within or equal to the provided level
	 * @param detail the level
	 * @return the columns
	 */
	public PhysicalColumn[] getColumnsWithinLevel(int detail)
	{
		ArrayList<PhysicalColumn> list = new ArrayList<PhysicalColumn>();
		
		for (Object element : levels) {
			Level level = (Level) element;
			if (level.getLevel() >= detail) {
				list.add(level.getColumn());
			}
		}
		return list.toArray(new PhysicalColumn[0]);
	}

	public PhysicalColumn[] getColumnsWithinLevel(Column detail)
	{
		return getColumnsWithinLevel(getLevelOrder(detail));
	}
	
	/**
	 * 
	 * @param meta the column
	 * @return the columns identifying this dimension
	 */
	public Column[] getDetaillestColumns(Column meta)
	{
		int detail = getLevelOrder(meta);
		ArrayList<Column> list = new ArrayList<Column>();
		for (Object element : levels) {
			Level level = (Level) element;
			if (level.getLevel() < detail) {
				// Inserting at the front is what reverses the order.
				list.add(0, level.getColumn());
			}
		}
		return list.toArray(new PhysicalColumn[0]);
	}
	/**
	 * 
	 * @param meta the column
	 * @return the columns identifying this dimension
	 */
	public Column[] getDetaillestColumnsAcceptingNavigation(Column meta)
	{
		int detail = getLevelOrder(meta);
		
		ArrayList<Column> list = new ArrayList<Column>();
		for (Object element : levels) {
			Level level = (Level) element;
			if (level.getLevel() < detail && level.isAcceptNavigation()) {
				list.add(0, level.getColumn());
			}
		}
		return list.toArray(new PhysicalColumn[0]);
	}
	
	/**
	 * 
	 * @param level the level
	 * @return the levels identifying this dimension
	 */
	public Level[] getDetaillestLevelAcceptingNavigation(Level level)
	{
		int detail = level.getLevel();
		
		ArrayList<Level> list = new ArrayList<Level>();
		for (Object element : levels) {
			Level l = (Level) element;
			if (l.getLevel() < detail && l.isAcceptNavigation()) {
				list.add(0, l);
			}
		}
		return list.toArray(new Level[0]);
	}
	
	@Override
	public boolean isMeasure() 
	{
		return false;
	}
	
	@Override
	public boolean isTimeDimension() {
		return false;
	}
}
