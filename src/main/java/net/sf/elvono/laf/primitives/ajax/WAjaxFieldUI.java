package net.sf.elvono.laf.primitives.ajax;

import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.primitives.WPrimitiveComponentUI;

/**
 * Classe de base pour les UIs de IEditableAjaxField
 * 
 * @param <TComponent>
 */
public abstract class WAjaxFieldUI<TComponent extends WPrimitiveComponent> extends WPrimitiveComponentUI<TComponent>
		implements IAjaxFieldUI<TComponent> {

	public static final boolean GENERATE_SPANID_ONLYIFNEEDED = true;

	/**
	 * Render "value" de la component sans afficher les erreurs...
	 */
	@Override
	public final void renderValue(TComponent component, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {

		// A normal render passes false, so errors are left to renderErrors and are not written
		// twice.
		_renderValue(component, fused, out, bundle, type, false);

	}

	/**
	 * Rendu ajax de la field.
	 */
	@Override
	public void renderAjaxValue(TComponent component, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {
		// An Ajax render passes true, so the field's errors are written within the returned
		// fragment.
		_renderValue(component, fused, out, bundle, type, true);

	}

	/**
	 * Subclasses write only the bare value. The span wrapper and the Ajax errors are added by the
	 * private overload.
	 */
	protected abstract void _renderValue(TComponent object, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException;

	/**
	 * Appelée deux fois : value standard qui ne doit pas rendre les erreurs.. et ajax
	 * qui doit le faire
	 * 
	 * @param ajaxField
	 * @param fused
	 * @param out
	 * @param bundle
	 * @param type
	 * @param caseAjax
	 * @throws PresentationException
	 */
	private void _renderValue(TComponent ajaxField, boolean fused, TextWriter out, CascadingBundle bundle,
			RenderParameters type, boolean caseAjax) throws PresentationException {

		// The generated id lets the modified element be found on the page. This check must match
		// the closing check below, or the span stays unclosed.
		if (ajaxField.isNeeedAjax()) {
			String valueContainerOid = generateFieldValueOid(ajaxField);

			// un SPAN permet de retrouver facilement l'objet modifié
			out.write("<span id='" + valueContainerOid + "' >");
		}

		_renderValue(ajaxField, fused, out, bundle, type);

		// When isNeeedAjax is true, the errors land inside the span, next to the value.
		if (ajaxField.hasErrors() && caseAjax) {
			// les erreurs sont générées pour l'ajax...
			ErrorHelpter.renderErrors(ajaxField, out, bundle, type);
		}

		if (ajaxField.isNeeedAjax()) {
			out.write("</span>");
		}

	}

}
