/*
 * Two-digit-year date format; when parsing, SimpleDateFormat places the year within a century
 * window around the time of creation.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

/**
 * SimpleDate
 * 
 */
public class SimpleDateddMMyyFormater extends SimpleDateFormat
{

	private static final long serialVersionUID = 1L;

	public SimpleDateddMMyyFormater()
	{
		super("dd/MM/yy");

	}

}
