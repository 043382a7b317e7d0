/*
 * Shows amounts in thousands with two decimals and a " K" suffix. In a locale with a dot
 * separator, 125340 prints as "125.34 K"; the separator comes from the default locale.
 */
package net.sf.elvono.crud.formaters;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class KMoneyFormater extends DecimalFormat
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param argv
	 */
	public static void main(String[] argv)
	{
		System.out.println(new KMoneyFormater().format(125345));
	}

	/**
	 * Constructor for KMoneyFormater.
	 */
	public KMoneyFormater()
	{
		super("0.00" + " K");
	}

	/**
	 * @see java.text.DecimalFormat#format(double, StringBuffer, FieldPosition)
	 */
	public StringBuffer format(double number, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		return super.format(number / 1000, toAppendTo, pos);
	}

	/**
	 * @see java.text.DecimalFormat#format(long, StringBuffer, FieldPosition)
	 */
	public StringBuffer format(long number, StringBuffer toAppendTo,
			FieldPosition pos)
	{

		// Dividing by 1000.0 instead of 1000 keeps the fraction, so a long of 1500 gives 1.50
		// rather than 1.00.
		return super.format(number / 1000.0, toAppendTo, pos);
	}

}
