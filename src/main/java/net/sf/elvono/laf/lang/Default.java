/*
 * A Langage text bound to whatever the JVM default locale is at the moment getLocale is called.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

/**
 * Defaut langage
 */
public class Default extends LangageImpl{

	public Default(String text) {
		super(text);
	}
	public Default(String text, String toolTip) {
		super(text, toolTip);
	}

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

}
