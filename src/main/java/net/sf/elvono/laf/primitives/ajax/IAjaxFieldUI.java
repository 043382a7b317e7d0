package net.sf.elvono.laf.primitives.ajax;

import java.util.Locale;

import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

/**
 * This is the UI contract for Ajax fields. renderAjaxValue writes the value markup for an Ajax
 * response, and decodeInputText reads submitted text for the given locale.
 */
public interface IAjaxFieldUI<TComponent> {

	/**
	 * Render value livré depuis une requete Ajax
	 * 
	 * @param component
	 * @param fused
	 * @param out
	 * @param bundle
	 * @param type
	 * @throws PresentationException
	 */
	void renderAjaxValue(TComponent component, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException;
	
	
	/**
	 * Décodage d'une entrée
	 * 
	 * @param field
	 * @param text
	 * @param l
	 * @param ajax
	 */
	void decodeInputText(IEditableAjaxField field, String text, Locale l,
			boolean ajax);

}
