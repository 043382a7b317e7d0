/*
 * Renders a pending panel. It writes the subfields through renderValueX, then a pending image, a
 * loading image, and a script that clicks the component's first button after 1000 ms. The
 * configured pending image URL is used when present; otherwise a default image from the cache
 * directory is shown.
 */
package net.sf.elvono.laf.containers;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPending;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WPendingUI extends WPanelUI<WPending>
  {

    public WPendingUI( )
      {
      }

    /**
     * {@inheritDoc}
     */
    public Class getComponent()
      {
        return WPending.class;
      }

    public void renderValue(final WPending component, final boolean fused, final TextWriter out, final CascadingBundle bundle,
    		final RenderParameters type) throws PresentationException {
    	// Calls renderValueX directly, so the finder refresh and close done by
    	// WPanelUI.renderValue are skipped.
    	super.renderValueX(component, fused, out, bundle, type);
    	
      if (type.getConfig() != null && type.getConfig().getPendingImageURL()!=null)
        {
        out.writeln("<br><center><IMG src='" +  type.getConfig().getPendingImageURL() + "'><center>");
        }
      else
        {
        out.writeln("<br><center><IMG src='" + WComponentUI.getCacheDirectory() + "images/construction.gif'><center>");
        }
      out.writeln("<br><center><IMG src='" + WComponentUI.getCacheDirectory() + "images/loading.gif'><center>");
      // The component must have at least one button, otherwise next() throws. The script clicks
      // that button's element in the first form on the page.
      out.writeln("<script type=\"text/javascript\">setTimeout(\"document.forms[0].elements['" + generateFieldOid((WComponent)component.getButtons().iterator().next()) + "'].click()\",1000);</script>");
      }
  }
