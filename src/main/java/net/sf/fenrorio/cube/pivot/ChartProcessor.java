package net.sf.fenrorio.cube.pivot;

/**
 * Intferace paour la méthode de création 
 * 
 */
public interface ChartProcessor {


	/**
	 * @param currentResult
	 * @return code javascript
	 */
	public String run(PivotResult currentResult);

}
