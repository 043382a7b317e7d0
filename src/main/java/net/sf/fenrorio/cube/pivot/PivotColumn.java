/*
 * Describes one pivot column: the data column whose values key the nodes, an optional column
 * holding their labels, and a compact-display flag that Node.isCompactDisplay reads. Constructors
 * that take a Result and names look the columns up through Result.getColumn.
 */
package net.sf.fenrorio.cube.pivot;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.interfaces.Column;

public class PivotColumn {

	/**
	 * Stays false for every constructor that passes no flag. Constructors without a label column
	 * leave label null.
	 */
	private boolean compactDisplay = false;

	public PivotColumn(Column dataColumn) {
		setData(dataColumn);
	}

	public PivotColumn(Result result, String columnName) {
		setData(result.getColumn(columnName));
	}
	
	public PivotColumn(Column dataColumn, boolean compatDisplay) {
		setData(dataColumn);
		setCompactDisplay(compatDisplay);
	}
	
	public PivotColumn(Result result, String columnName, boolean compatDisplay) {
		setData(result.getColumn(columnName));
		setCompactDisplay(compatDisplay);
	}

	public PivotColumn(Column dataColumn, Column labelColumn) {
		setData( dataColumn );
		setLabel( labelColumn );
	}

	/**
	 * Both columns are looked up by name in the same result.
	 */
	public PivotColumn(Result result, String columnName, String labelColumn) {
		setData(result.getColumn(columnName));
		setLabel( result.getColumn(labelColumn) );
	}

	private Column data;

	private Column label;

	/**
	 * @return the data
	 */
	public Column getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Column data) {
		this.data = data;
	}

	/**
	 * @return the label
	 */
	public Column getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(Column label) {
		this.label = label;
	}

	/**
	 * @return the compactDisplay
	 */
	public boolean isCompactDisplay() {
		return compactDisplay;
	}

	/**
	 * @param compactDisplay
	 *            the compactDisplay to set
	 */
	public void setCompactDisplay(boolean compactDisplay) {
		this.compactDisplay = compactDisplay;
	}

	/**
	 * @return the formater
	 */
	public Formater getFormater() {
		// Reads the formatter of the data column, so data must be set.
		return getData().getFormater();
	}

	@Override
	public String toString() {
		return "PivotColumn@" + data;
	}
}
