/*
 * Exception whose message is built from an InternationalizedText in a chosen locale. Constructors
 * store the text, the format arguments and the locale, and getMessage renders the text after
 * swapping each argument that is itself internationalized for its text in the same locale.
 */
package net.sf.elvono.exceptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.elvono.laf.lang.InternationalizedText;

/**
 * User Exception.
 *
 */
public class IException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	private Locale locale;
	private InternationalizedText iText;
	
	private Object args[];
	private Map<Integer,InternationalizedText> mapITextParams;
	
	public IException() {
		super();
	}
	public IException(InternationalizedText iText) {
		super();
		this.iText = iText;
		this.args = new Object[]{};
		mapITextParams = new HashMap<Integer, InternationalizedText>(0);
	}
	public IException(InternationalizedText iText,Locale locale) {
		this(iText);
		this.locale = locale;
	}
	public IException(InternationalizedText iText, Object... args) {
		this(iText);
		this.args = args;
		
		// Records the position of each internationalized argument so getMessage can translate it
		// later; for args {"x", t} the map becomes {1 → t}.
		for (int i = 0 ; i < args.length; ++i) {
			if (args[i] instanceof InternationalizedText) {
				InternationalizedText iTextParam = (InternationalizedText) args[i]; 
				mapITextParams.put(i, iTextParam);
			}
		}
	}
	public IException(InternationalizedText iText, Locale locale, Object... args) {
		this(iText,args);
		this.locale = locale;
	}
	public Locale getLocale() {
		return locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	public InternationalizedText getIText() {
		return iText;
	}
	@Override
	public String getMessage() {
		if (iText == null)
			return super.getMessage();
		// The translations are written back into args itself, but the map keeps the original
		// InternationalizedText objects, so a later call translates them again.
		for (Map.Entry<Integer, InternationalizedText> entryITextParam : mapITextParams.entrySet())
			args[entryITextParam.getKey()] = entryITextParam.getValue().getLangage(locale).getText();

		return iText.getLangage(locale).getText(args);
	}
}
