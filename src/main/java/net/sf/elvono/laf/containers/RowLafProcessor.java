/*
 * Callback for styling the component of a row node at a given depth and column.
 */
package net.sf.elvono.laf.containers;

import net.sf.fenrorio.cube.pivot.Node;
import net.sf.elvono.components.WComponent;

public interface RowLafProcessor
{

   void addStyles(Node row, int depth, int column, WComponent wComponent);

}
