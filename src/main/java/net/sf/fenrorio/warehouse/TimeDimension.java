/*
 * Dimension that also remembers which of its levels hold the date, year and month columns. Levels
 * are recognised by column type as they are added. Each slot keeps the last matching level, and
 * the year and month getters return null while their slot is empty.
 */
package net.sf.fenrorio.warehouse;

import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.MONTH;
import net.sf.fenrorio.columns.YEAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;

public class TimeDimension extends Dimension
{
	static final long serialVersionUID = 1;
	
	private Level dateLevel;
	private Level yearLevel;
	private Level monthLevel;
	
	public TimeDimension(String id, String description) {
		super(id, description);
	}

	public PhysicalColumn getYearColumn() {
		if (yearLevel == null) {
			return null;
		}
		return yearLevel.getColumn();
	}
	
	public PhysicalColumn getMonthColumn() {
		if (monthLevel == null) {
			return null;
		}
		
		return monthLevel.getColumn();
	}

	public PhysicalColumn getDateColumn() {
		// Unlike the year and month getters, this throws NullPointerException if no DATETIME level
		// was added.
		return dateLevel.getColumn();
	}
	
	public Level getYearLevel() {
		return yearLevel;
	}

	public Level getMonthLevel() {
		return monthLevel;
	}

	public Level getDateLevel() {
		return dateLevel;
	}

	@Override
	public Dimension add(Level level) {
		// The checks are independent, so a column of more than one of these types fills every
		// matching slot before the level joins the dimension.
		if (level.getColumn() instanceof DATETIME) {
			dateLevel = level;
		}
		if (level.getColumn() instanceof YEAR) {
			yearLevel = level;
		}
		if (level.getColumn() instanceof MONTH) {
			monthLevel = level;
		}
		
		return super.add(level);
	}

	@Override
	public boolean isTimeDimension() {
		return true;
	}
}
