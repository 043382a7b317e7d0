/*
 * Renders an image component as an img tag. The tag is built either from its Image object (size,
 * URL and an optional tooltip link) or, when it has none, from a URL looked up in the bundle under
 * the component name. The value tooltip follows.
 */
package net.sf.elvono.laf.primitives;

import net.sf.elvono.components.primitives.WImage;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WImageComponentUI extends WPrimitiveComponentUI<WImage> {
	@Override
	public Class getComponent() {
		return WImage.class;
	}

	@Override
	public void renderLabel(WImage component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		CommentHelper.renderTooltipForName(component, out, bundle, type, null);
	}

	@Override
	public void renderValue(WImage component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
		WImage primitiveField = component;
		renderImage(out, primitiveField, bundle, type);
		CommentHelper.renderTooltipForValue(component, out, bundle, type);
	}

	public void renderImage(TextWriter out, WImage component, CascadingBundle bundle, RenderParameters type) {
		Image image = component.getImage();
		if (image == null) {
			// A bundle result equal to the name, ignoring case, counts as having no URL, and
			// nothing is written.
			String url = bundle.getString(component.getName());
			if ((url != null) && (!url.equalsIgnoreCase(component.getName()))) {
				out.write("<img ");
				renderAttributes(component, out);
				out.write(" src='" + url + "' />");
			}
		} else {
			// The anchor's href points at an id built from the component's hash code, and the
			// tooltip URL goes in rel.
			String id = "t" + component.hashCode();
			String tooltipURL = image.getTooltipURL();
			// The opening and closing anchors test the same tooltipURL, so they are always written
			// as a pair; an Image with a tooltip but no URL yields an empty link.
			if (tooltipURL != null)
				out.write("<a class=\"ittp\" href=\"#" + id + "\" rel=\"" + image.getTooltipURL() + "\" tabindex=\"-1\">");
			if (image.getUrl() != null) {
				out.write("<img ");
				if (image.getWidth() != null)
					out.write(" width=" + image.getWidth());
				if (image.getHeight() != null)
					out.write(" height=" + image.getHeight());
				renderAttributes(component, out);
				out.write(" src='" + image.getUrl() + "' />");
			}
			if (tooltipURL != null)
				out.write("</a>");
		}
	}
}
