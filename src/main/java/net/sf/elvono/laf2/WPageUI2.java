/*
 * Writes a page's heading. When the page carries a level trail, the heading is a localized
 * breadcrumb followed by the title; otherwise it is just the title. Everything sits inside one
 * h-tag whose depth comes from the inherited level calculation, and value rendering is inherited
 * unchanged from the panel renderer.
 */
package net.sf.elvono.laf2;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WPageUI2 extends WPanelUI2<WPage> {
    @Override
    public Class<WPage> getComponent() {
        return WPage.class;
    }

    @Override
    public void renderLabel(WPage component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {

        int level = buildLevelFromField(component);

        WPage pageField = component;

        // A non-empty trail takes precedence over the category, and with neither only the page's
        // own label is written.
        if (pageField.getLevels() != null && pageField.getLevels().size() > 0) {
            out.write("<h" + level + ">");
            boolean first = true;
            StringBuffer msg = new StringBuffer();
            for (WPage.Level hierarchy : pageField.getLevels()) {
                // Wraps long trails: once the accumulated text passes 40 characters, a break is
                // inserted before the next entry and its separator. For example, after 45
                // characters the third entry starts with a break and then " > ".
                if (msg.length() > 40) {
                    msg.append("<br/>");
                }
                if (first) {
                    first = false;
                } else {
                    msg.append(" > ");
                }
                msg.append(bundle.getString(hierarchy.getName()));
                if (hierarchy.getId() != null) {
                    msg.append(" " + hierarchy.getId());
                }
            }
            out.write(msg.toString());
            // The trail is non-empty here, so the loop has already cleared first and a break
            // always separates the breadcrumb from the title.
            if (first) {
                first = false;
            } else {
                out.write("<br/>");
            }
            writeTitle(component, out, bundle, pageField);
            out.writeln("</h" + level + ">");
            level++;
        } else if (pageField.getCategory() != null) {
            out.write("<h" + level + ">");
            writeTitle(component, out, bundle, pageField);
            out.writeln("</h" + level + ">");
            level++;
        } else {
            out.write("<h" + level + ">");
            out.write(bundle.getString(component));
            out.writeln("</h" + level + ">");
        }

    }

    /**
     * Prefixes the localized category, followed by a space, when one is set.
     */
    private void writeTitle(WComponent component, TextWriter out, CascadingBundle bundle, WPage pageField) {
        if (pageField.getCategory() != null) {
            out.write(bundle.getString(pageField.getCategory()));
            out.write(" ");
        }
        out.write(bundle.getString(component));
    }

}
