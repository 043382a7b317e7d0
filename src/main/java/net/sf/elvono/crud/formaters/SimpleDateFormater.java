/*
 * Fixed-pattern date format with no other state, using the default locale's symbols.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

/**
 * Format date dd/MM/yyyy
 *
 */
public class SimpleDateFormater extends SimpleDateFormat
{

	private static final long serialVersionUID = 1L;
public SimpleDateFormater()
{
	super("dd/MM/yyyy");
}
}
