/*
 * Renders a separator as one labeled block: renderLabel writes the localized label inside a div
 * whose CSS class depends on the border flag. Label and value are always reported as fused. Value
 * rendering writes nothing, and the button, error and comment hooks write nothing and return
 * false.
 */
package net.sf.elvono.laf;

import net.sf.elvono.components.WSeparator;
import net.sf.elvono.components.styles.IStyleClass;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.Styles;

public class WSeparatorUI extends WComponentUI<WSeparator>
{
    @Override
    public Class<WSeparator> getComponent()
    {
        return WSeparator.class;
    }

    @Override
    public boolean fuseLabelAndValue(WSeparator component) throws PresentationException
    {
        // Returns true for every separator, whatever its settings, so label and value are always
        // treated as one unit.
        return true;
    }

    @Override
    public boolean renderButtons(WSeparator component, TextWriter out, CascadingBundle bundle,
        RenderParameters type, ButtonHelper.Renderable position) throws PresentationException
    {
        return false;
    }

    @Override
    public void renderValue(WSeparator component, boolean fused, TextWriter out,
        CascadingBundle bundle, RenderParameters type) throws PresentationException
    {
        // Nothing
    }

    @Override
    public void renderLabel(WSeparator component, FuseOption fuseOption, TextWriter out,
        CascadingBundle bundle, RenderParameters type) throws PresentationException
    {
        String title = bundle.getLabelString(component);
        // The border flag alone picks the style: true gives the borderless separator class, false
        // the plain separator class.
        IStyleClass style =
            component.getWithoutBorder() ? Styles.SEPARATOR_WITHOUT_BORDER : Styles.SEPARATOR;
        // Only the style's key goes into the class attribute, and the label text follows between
        // the div tags.
        out.write("<div class=\"" + style.getKey() + "\">");
        out.write(title);
        out.write("</div>");
    }

    @Override
    public boolean renderErrors(WSeparator component, TextWriter out, CascadingBundle bundle,
        RenderParameters type) throws PresentationException
    {
        return false;
    }

    @Override
    public boolean renderComments(WSeparator component, TextWriter out, CascadingBundle bundle,
        RenderParameters type) throws PresentationException
    {
        return false;
    }
}
