/*
 * Base rendering for primitive components. It writes the label block and passes buttons, comments
 * and errors to the shared helpers. It also gives subclasses two final building blocks: one
 * appends image and sound markup after a value, the other writes script event attributes into an
 * open tag. Label, tooltip, image and sound output all depend on the component's style set.
 */
package net.sf.elvono.laf.primitives;

import java.util.Set;

import net.sf.elvono.components.JScriptActions;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

public abstract class WPrimitiveComponentUI<TComponent extends WPrimitiveComponent>
		extends WComponentUI<TComponent> {

	@Override
	public void renderLabel(TComponent component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle,
			RenderParameters type) throws PresentationException {

		// Either hide style suppresses the whole block, so neither the label element nor its name
		// tooltip is written.
		if (!component.getStyles().contains(Styles.HIDE_LABEL)
				&& !component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)) {

			out.write("\n <label>");

			// The label text comes from the inherited overload that takes the writer first; this
			// override only adds the surrounding element.
			renderLabel(out, component, bundle);

			out.write("</label>");
			// The tooltip follows the closing tag, so it sits next to the label rather than inside
			// it.
			CommentHelper.renderTooltipForName(component, out, bundle, type, null);
		}

	}

	@Override
	public boolean renderButtons(TComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type,
			ButtonHelper.Renderable position) throws PresentationException {

		return ButtonHelper.renderButtons(component, out, bundle, type, position);
	}

	@Override
	public boolean renderComments(TComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type)
			throws PresentationException {

		return CommentHelper.renderComments(component, out, bundle, type);
	}

	@Override
	public boolean renderErrors(TComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type)
			throws PresentationException {

		return ErrorHelpter.renderErrors(component, out, bundle, type);
	}

	/**
	 * Rendu : image et SON éventuels...
	 * 
	 * @param component
	 * @param out
	 * @param bundle
	 * @param type
	 */
	final protected void renderPostValue(TComponent component, TextWriter out, CascadingBundle bundle,
			RenderParameters type) {

		Set<Style> styles = component.getStyles();

		// Image markup is written before sound markup, so the image comes first in the output.
		StyleUI.renderImageStyle(out, type, styles);
		StyleUI.renderSoundStyle(out, type, styles);

	}

	/**
	 * Evenements scripts
	 * 
	 * @param out
	 * @param primitiveField
	 */
	protected final void addJScriptAttributes(TextWriter out, TComponent primitiveField) {

		Set<JScriptActions.JScriptAction> jscriptActions = primitiveField.getJScriptActions();
		// Each action becomes ' attr="code" ' with a space on both sides, so calls can be placed
		// right after a tag name or after other attributes. An empty action set writes nothing.
		for (JScriptActions.JScriptAction scriptAction : jscriptActions) {
			out.write(" " + scriptAction.getEvent().getAttribute() + "=\"" + scriptAction.getJScriptCode(primitiveField)
					+ "\" ");
		}

	}

}
