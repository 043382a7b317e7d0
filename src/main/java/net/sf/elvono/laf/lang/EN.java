/*
 * An English Langage entry; each constructor passes its text, with an optional access key and tool
 * tip, straight to LangageImpl.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class EN extends LangageImpl {

	public EN() {};
	
	public EN(String text, Character accessKey, String toolTip){
		super(text, accessKey, toolTip);
	}
	
	public EN(String text, String toolTip){
		super(text, toolTip);
	}
	

	public EN(String text) {
		super(text);
	}

	@Override
	public Locale getLocale() {
		return Locale.ENGLISH;
	}

}
