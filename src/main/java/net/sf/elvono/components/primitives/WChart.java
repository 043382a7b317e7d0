/*
 * Component holding a Charts value that is given at construction and can be replaced through its
 * setter; it adds no behaviour to WPrimitiveComponent.
 */
package net.sf.elvono.components.primitives;

import net.sf.elvono.laf.primitives.Charts;
import net.sourceforge.renrorex.model.Identifier;

public class WChart extends WPrimitiveComponent {
	private static final long serialVersionUID = 1L;
	private Charts charts;

	public WChart(Identifier name, Charts charts) {
		super(name);
		this.setCharts(charts);
	}

	public Charts getCharts() {
		return charts;
	}

	public void setCharts(Charts charts) {
		this.charts = charts;
	}

}
