package net.sf.elvono.laf.helpers;

import java.util.Locale;

import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.Langages;

/**
 * A FAQ tour, made of ordered steps and a title per language. FaqHelper orders and keys contexts
 * by toString().
 */
public interface FaqContext
{
	public final static String V1 = "V1.0";
	public final static String V1_1 = "V1.1";
	public final static String V1_2 = "V1.2";

	/**
	 * @return the steps
	 */
	public FaqStep[] getSteps();
	
	/**
	 * @return the langages
	 */
	public Langages getLangages();
	
	/**
	 * @param locale
	 * @param parameters
	 * @return
	 */
	public Langage getLangage(Locale locale, Object... parameters);
	
}
