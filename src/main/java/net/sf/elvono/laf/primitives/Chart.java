package net.sf.elvono.laf.primitives;

import java.awt.Paint;

/**
 * One series of a chart category. A null paint (unless a subclass sets one) leaves the renderer's
 * default series colour.
 */
public abstract class Chart {

	protected Paint paint;

	public Paint getPaint() {
		return paint;
	}
}
