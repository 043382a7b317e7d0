/*
 * A Number that holds a raw ratio: its numeric views return that ratio, while toString scales it
 * by 100, so 0.25 converts to int 0 but prints as "25 %".
 */
package net.sf.elvavex.numbers;

import java.math.BigDecimal;

/**
 * A ratio shown as a percentage: 0.25 is 25 %. The value held is the ratio itself.
 */
public class Percent extends Number implements Comparable<Percent> {

	static final long serialVersionUID = 1L;

	private final double ratio;

	public Percent(double ratio) {
		this.ratio = ratio;
	}

	@Override
	public int intValue() {
		return (int) ratio;
	}

	@Override
	public long longValue() {
		return (long) ratio;
	}

	@Override
	public float floatValue() {
		return (float) ratio;
	}

	@Override
	public double doubleValue() {
		return ratio;
	}

	@Override
	public int compareTo(Percent other) {
		return Double.compare(ratio, other.ratio);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Percent && Double.compare(ratio, ((Percent) o).ratio) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(ratio);
	}

	@Override
	public String toString() {
		// NaN and the infinities have no BigDecimal form, so they print unscaled and without the
		// percent sign.
		if (!Double.isFinite(ratio)) {
			return Double.toString(ratio);
		}
		// The decimal form avoids binary noise, and toPlainString turns 1.0 into "100 %" where
		// stripTrailingZeros alone yields 1E+2.
		return BigDecimal.valueOf(ratio).movePointRight(2).stripTrailingZeros().toPlainString() + " %";
	}
}
