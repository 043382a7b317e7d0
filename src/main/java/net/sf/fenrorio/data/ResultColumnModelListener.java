package net.sf.fenrorio.data;

import java.util.EventListener;

/**
 * Listener when a model add or remove columns
 */
public interface ResultColumnModelListener extends EventListener {

	/**
	 * columnIndex is the position after insertion.
	 */
	public void columnAdded(int columnIndex);

	/**
	 * columnIndex is the position the column had before removal.
	 */
	public void columnRemoved(int columnIndex);
}
