/*
 * Renders a message block by looking up its value as a key in the bundle and writing the resulting
 * text as HTML, followed by the value tooltip.
 */
package net.sf.elvono.laf.primitives;

import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WMessageBundleUI extends WPrimitiveComponentUI<WMessageBloc> {
  @Override
  public Class<WMessageBloc> getComponent() {
    return WMessageBloc.class;
  }

  @Override
  public void renderValue(WMessageBloc component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
    WMessageBloc messageBundleField = component;

    String value = bundle.getString(messageBundleField.getValue());

    // A missing or whitespace-only message writes nothing, though the tooltip below is still
    // rendered.
    if ((value != null) && (value.trim().length() > 0)) {
      out.write(buildHtml(value, type, true));
    }
    CommentHelper.renderTooltipForValue(component, out, bundle, type);
  }
}
