/*
 * A French Langage entry; the constructors forward the text, optional access key and tool tip to
 * LangageImpl unchanged.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class FR extends LangageImpl {

	public FR() {}
	
	@Override
	public Locale getLocale() {
		return Locale.FRENCH;
	}

	public FR(String text, Character accessKey, String toolTip){
		super(text, accessKey, toolTip);
	}
	
	public FR(String text, String toolTip){
		super(text, toolTip);
	}

	public FR(String text) {
		super(text);
	}

}
