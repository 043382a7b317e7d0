/*
 * Renders a file component as a link that opens its URL in a new window, after registering the
 * file content with the TextWriter; tooltips are written for the name and after the link.
 */
package net.sf.elvono.laf.primitives;

import net.sf.elvono.components.primitives.WFile;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WFileComponentUI extends WPrimitiveComponentUI<WFile> {
	@Override
	public Class getComponent() {
		return WFile.class;
	}

	@Override
	public void renderLabel(WFile component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		CommentHelper.renderTooltipForName(component, out, bundle, type, null);
	}

	@Override
	public void renderValue(WFile component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		renderFile(out, component, bundle, type);
		CommentHelper.renderTooltipForValue(component, out, bundle, type);
	}

	private void renderFile(TextWriter out, WFile component, CascadingBundle bundle, RenderParameters type) {

		// A file is registered only when both its content and its name are set, keyed by the
		// component key or, when that is null, by the name.
		if (component.getFile() != null && component.getName() != null) {
			out.addFile(component.getKey() == null ? component.getName() : component.getKey(), component.getFile());
		}
		if (component.getFile() != null && component.getName() != null) {
			out.addFile(component.getKey() == null ? component.getName() : component.getKey(), component.getFile());
		}
		out.write("<a target='_blank' href='");
		out.write(component.getUrl());
		out.write("' ");
		out.write("id='");
		out.write(generateFieldOid(component));
		out.write("'");
		out.write(">");
		// With auto-open on, an inline script opens the same URL in addition to the link.
		if (component.isAutoOpen())
			out.writeln("<script type=\"text/javascript\">window.open('" + component.getUrl() + "');</script>");
		// The label text is written inside the anchor, so it is the clickable part.
		renderLabel(out, component, bundle);
		out.write("</a>");

	}

}
