package net.sf.fenrorio.cube.pivot;

/**
 * Display options for a pivot. All totals are visible and drilling is allowed by default. The sum
 * builders stay null until set.
 */
public class PivotFormat {

	private boolean subTotalVisible = true;

	private boolean totalVisible = true;

	private boolean colTotalVisible = true;

	/**
	 * @return the subTotalVisible
	 */
	public boolean isSubTotalVisible() {
		return subTotalVisible;
	}

	/**
	 * @param stVisible
	 *            the subTotalVisible to set
	 */
	public void setSubTotalVisible(boolean stVisible) {
		this.subTotalVisible = stVisible;
	}

	/**
	 * The varargs setters store the array as passed, so changes the caller makes to it later show
	 * through here. Calling them with no arguments stores an empty array, not null.
	 */
	private OperationBuilder[] additionnalColSumBuilder;

	private OperationBuilder[] additionnalRowSumBuilder;
	
	/**
	 * Both single builders stay null until a setter is called.
	 */
	private OperationBuilder colSumBuilder;

	private OperationBuilder rowSumBuilder;
	
	/**
	 * @return the additionnalColSumBuilder
	 */
	public OperationBuilder[] getAdditionnalColSumBuilder() {
		return additionnalColSumBuilder;
	}

	/**
	 * @param additionnalSumBuilder
	 *            the additionnalColSumBuilder to set
	 */
	public void setAdditionnalColSumBuilder(
			OperationBuilder... additionnalSumBuilder) {
		this.additionnalColSumBuilder = additionnalSumBuilder;
	}

	/**
	 * @return the additionnalRowSumBuilder
	 */
	public OperationBuilder[] getAdditionnalRowSumBuilder() {
		return additionnalRowSumBuilder;
	}

	/**
	 * @param additionnalSumBuilder
	 *            the additionnalRowSumBuilder to set
	 */
	public void setAdditionnalRowSumBuilder(
			OperationBuilder... additionnalSumBuilder) {
		this.additionnalRowSumBuilder = additionnalSumBuilder;
	}
	
	
	
	/**
	 * @param sumBuilder the colSumBuilder to set
	 */
	public void setColSumBuilder(OperationBuilder sumBuilder) {
		this.colSumBuilder = sumBuilder;
	}

	/**
	 * @return the colSumBuilder
	 */
	public OperationBuilder getColSumBuilder() {
		return colSumBuilder;
	}

	
	/**
	 * @param sumBuilder the rowSumBuilder to set
	 */
	public void setRowSumBuilder(OperationBuilder sumBuilder) {
		this.rowSumBuilder = sumBuilder;
	}

	/**
	 * @return the rowSumBuilder
	 */
	public OperationBuilder getRowSumBuilder() {
		return rowSumBuilder;
	}
	
	
	

	private boolean allowDrill = true;

	public boolean isAllowDrill() {
		return allowDrill;
	}

	public void setAllowDrill(boolean allowDrill) {
		this.allowDrill = allowDrill;
	}

	/**
	 * @return the totalVisible
	 */
	public boolean isTotalVisible() {
		return totalVisible;
	}

	/**
	 * @param totalVisible
	 *            the totalVisible to set
	 */
	public void setTotalVisible(boolean totalVisible) {
		this.totalVisible = totalVisible;
	}

	/**
	 * @return the colTotalVisible
	 */
	public boolean isColTotalVisible() {
		return colTotalVisible;
	}

	/**
	 * @param colTotalVisible
	 *            the colTotalVisible to set
	 */
	public void setColTotalVisible(boolean colTotalVisible) {
		this.colTotalVisible = colTotalVisible;
	}

}
