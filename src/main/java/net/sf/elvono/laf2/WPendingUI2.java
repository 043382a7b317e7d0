/*
 * Renders a pending panel. Its contents go through the panel renderer, followed by a pending
 * image, a loading image and a script that clicks the panel's first button one second later, so
 * that button fires without user action.
 */
package net.sf.elvono.laf2;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPending;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WPendingUI2 extends WPanelUI2<WPending> {

    @Override
    public Class getComponent() {
        return WPending.class;
    }

    @Override
    public void renderValue(WPending component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {

        // Calls renderValueX directly, so the finder handling in the parent's renderValue is not
        // applied here.
        super.renderValueX(component,fused,out,bundle,type);

        // A configured pending image URL replaces the default construction image from the cache
        // directory.
        if (type.getConfig()!=null && type.getConfig().getPendingImageURL()!=null) {
            out.writeln("<br><center><IMG src='" + type.getConfig().getPendingImageURL() + "'><center>");
        } else {
            out.writeln("<br><center><IMG src='" + WComponentUI.getCacheDirectory() + "images/construction.gif'><center>");
        }
        out.writeln("<br><center><IMG src='" + WComponentUI.getCacheDirectory() + "images/loading.gif'><center>");
        // The panel must have at least one button, otherwise next() throws NoSuchElementException.
        out.writeln("<script type=\"text/javascript\">setTimeout(\"document.forms[0].elements['" + generateFieldOid((WComponent) component.getButtons().iterator().next()) + "'].click()\",1000);</script>");
    }
}
