package net.sf.elvono.laf.primitives;

import java.awt.Paint;

/**
 * One series of a chart category. A null paint leaves the renderer's default series colour.
 */
public abstract class Chart {

	private Paint paint;

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
