/*
 * Declares the lookups a table offers when seen as a cube. Dimensions, externals and measures can
 * be iterated or fetched as collections. Dimensions, levels, fields and measures can be found by
 * shortcut, name or column, and the time dimension has its own getter.
 */
package net.sf.fenrorio.tables;

import java.util.Collection;
import java.util.Iterator;

import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.External;
import net.sf.fenrorio.warehouse.Field;
import net.sf.fenrorio.warehouse.Level;
import net.sf.fenrorio.warehouse.Measure;
import net.sf.fenrorio.warehouse.Measures;
import net.sf.fenrorio.warehouse.TimeDimension;

/**
 * A table seen as a cube, with dimensions and measures.
 */
public interface Cube extends Table {

	 Iterator<Dimension> dimensions();

	 Collection<External> getExternals();

	 Measures getMeasures();

	 Collection<Dimension> getDimensions();

	 Level getLevelByShortcut(String shortcut);

	 Measure getMeasure(String name);

	 Field getFieldByShortcut(String shortcut);

	 Field getField(Column column);

	 Dimension getDimensionByShortcut(String shortcut);

	 Level getLevel(Column column);

	 Measure getMeasure(Column column);

	 @Override
	 PhysicalColumn getColumn(Column column);
	 
	 TimeDimension getTimeDimension();
}
