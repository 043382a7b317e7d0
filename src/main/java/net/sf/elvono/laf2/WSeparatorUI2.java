/*
 * Renders a separator as a styled div holding its localized label, and nothing else. Label and
 * value are fused, so a panel table gives it one cell spanning its width. Buttons, comments and
 * errors write nothing, and the value is empty.
 */
package net.sf.elvono.laf2;

import net.sf.elvono.components.WSeparator;
import net.sf.elvono.components.styles.IStyleClass;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.Styles;

public class WSeparatorUI2 extends WComponentUI<WSeparator> {
    @Override
    public Class<WSeparator> getComponent() {
        return WSeparator.class;
    }

    /**
     * Fused means WPanelUI2 puts the separator in a single cell of three times its width instead
     * of a header cell plus a data cell.
     */
    @Override
    public boolean fuseLabelAndValue(WSeparator component) throws PresentationException {
        return true;
    }

    /**
     * Each of these three methods returns false without writing, so the separator contributes no
     * buttons, comments or errors around its label.
     */
    @Override
    public boolean renderButtons(WSeparator component, TextWriter out, CascadingBundle bundle, RenderParameters type, ButtonHelper.Renderable position) throws PresentationException {
        return false;
    }

    @Override
    public boolean renderComments(WSeparator component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
        return false;
    }

    @Override
    public boolean renderErrors(WSeparator component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
        return false;
    }

    @Override
    public void renderLabel(WSeparator component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {

        String title = bundle.getLabelString(component);

        // The borderless flag selects the borderless separator class, the same pair of classes the
        // panel table uses for its separator-after rows.
        IStyleClass style = component.getWithoutBorder() ?
                Styles.SEPARATOR_WITHOUT_BORDER : Styles.SEPARATOR;

        out.write("<div class=\"" + style.getKey() + "\">");
        out.write(title);
        out.write("</div>");
    }

    @Override
    public void renderValue(WSeparator component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {

    }
}
