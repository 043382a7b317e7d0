/*
 * Rewrites a Select so that each cube it reads is served by a materialized view when one fits. A
 * view fits when it contains every used column that the cube itself contains. The candidates, the
 * cube and each fitting view, go into a TreeSet ordered by Table's natural ordering, and the first
 * one is used. Rewriting works on the result of select.copy() and replaces the cube there.
 */
package net.sf.fenrorio.factories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;

public class ViewOptimizer
{

  /**
   * One set of used columns grows across all cubes; since isInView ignores columns the cube does
   * not hold, columns of other cubes only matter when the cube also contains them.
   */
  public static <T extends Select> T optimize(final T select)
  {
    T select2 = (T) select.copy();

    Set<Column> usedColumns = new HashSet<Column>();
    for (Table usedTable : select2.getUsedTables())
    {
      if (usedTable instanceof Cube)
      {
        select2.retrieveUsedColumns(usedColumns, usedTable);
        Table table = getBestView((Cube) usedTable, usedColumns);
        select2.replace(usedTable, table);
      }
    }
    return select2;
  }
  
  public static <T extends Select> T optimize(Cube cube, final T select)
  {
    T select2 = (T) select.copy();

    Set<Column> usedColumns = new HashSet<Column>();
    select2.retrieveUsedColumns(usedColumns, cube);
    Table table = getBestView(cube, usedColumns);
    select2.replace(cube, table);
    return select2;    
  }

  /**
   * The cube is always a candidate, so a set larger than one means some view fits. The first
   * candidate other than the view itself is returned, and that may be the cube.
   */
  public static Table getBestSource(Cube cube, MaterializedView view)
  {
    TreeSet<Table> set = getBestViews(cube, view.getColumns());
    if (set.size() > 1)
    {
      for (Table table : set)
      {
        if (table != view)
        {
          return table;
        }
      }
    }
    return cube;
  }

  public static Table getBestView(Cube cube, Column... usedColumns)
  {
    List<Column> list = new ArrayList<Column>();
    for (Column c : usedColumns)
      list.add(c);
    return getBestView(cube, list);
  }

  public static Table getBestView(Cube cube, Collection<? extends Column> usedColumns)
  {
    TreeSet<Table> set = getBestViews(cube, usedColumns);
    return set.first();
  }

  public static TreeSet<Table> getBestViews(Cube cube, Collection<? extends Column> usedColumns)
  {
    TreeSet<Table> set = new TreeSet<Table>();

    set.add(cube);
    for (MaterializedView view : cube.getMaterializedViews())
    {
      if (isInView(usedColumns, cube, view))
      {
        set.add(view);
      }
    }
    return set;
  }

  /**
   * Columns the table lacks are skipped, so an empty column list accepts every view.
   */
  private static boolean isInView(Collection<? extends Column> usedColumns, Table table, MaterializedView view)
  {
    for (Column c : usedColumns)
    {
      if (table.contains(c))
      {
        if (!view.contains(c))
        {
          return false;
        }
      }
    }
    return true;
  }

}
