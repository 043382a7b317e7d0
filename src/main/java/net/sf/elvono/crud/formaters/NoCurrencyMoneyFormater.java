/*
 * Two-decimal number format with no currency, using the default locale's separators; 125 prints as
 * 125 followed by ".00" or ",00".
 */
package net.sf.elvono.crud.formaters;

import java.text.DecimalFormat;

public class NoCurrencyMoneyFormater extends DecimalFormat
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param argv
	 */
	public static void main(String[] argv)
	{
		
		System.out.println(new NoCurrencyMoneyFormater().format(125));
	}

	/**
	 * Constructor for NoCurrencyMoneyFormater.
	 */
	public NoCurrencyMoneyFormater()
	{
		super("0.00");
	}

}
