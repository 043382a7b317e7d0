package net.sf.elvono.laf.helpers;

import java.util.Locale;

import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.Langages;

/**
 * One tour step: the property it points at (the style target), where its tip appears, and its text
 * per language.
 */
public class FaqStep
{
	private final String attribute;
	private final String position;
	private final Langages langages;

	/**
	 * @param attribute
	 * @param position
	 * @param text
	 * @param texts
	 */
	public FaqStep(String attribute, FaqPosition position, Langage text, Langage... texts)
	{
		this.attribute = attribute;
		// Stored as the code string. A null position throws here.
		this.position = position.getCode();
		// The first text is required, and the others are optional.
		this.langages = new Langages(text, texts);
	}

	/**
	 * @return the attribute
	 */
	public String getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the position
	 */
	public String getPosition()
	{
		return position;
	}

	/**
	 * @return the langages
	 */
	public Langages getLangages()
	{
		return langages;
	}

	/**
	 * @param locale
	 * @param parameters
	 * @return
	 */
	public Langage getLangage(Locale locale, Object... parameters)
	{
		return langages.get(locale, parameters);
	}

	
}
