/*
 * A French Langage entry for help texts; like FR, it forwards the text, optional access key and
 * tool tip to LangageImpl.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class FRHelp extends LangageImpl {

	public FRHelp() {}

	@Override
	public Locale getLocale() {
		return Locale.FRENCH;
	}

	public FRHelp(String text, Character accessKey, String toolTip) {
		super(text, accessKey, toolTip);
	}

	public FRHelp(String text, String toolTip) {
		super(text, toolTip);
	}

	public FRHelp(String string, FRStepHelp... steps) {
		super(string);
	}

}
