/*
 * Contract for a computed measure: its name, type, the measures it needs, and its value for a
 * node.
 */
package net.sf.fenrorio.cube.pivot;

import java.util.Map;

public interface OperationBuilder {

	public String[] getRequiredMeasures();
	
	public Number build(Node node, Map<String, Number> values, String measure, Object key);

	public String getName();

	public PivotResult.MEASURES_TYPES getMeasureType();
}
