/*
 * Renders a WPage label as an HTML heading whose level is the page's nesting depth. With levels,
 * it writes a breadcrumb of the level names and ids, then a line break, then the title. With only
 * a category, it writes the category and the title. Otherwise it writes just the page's label.
 */
package net.sf.elvono.laf.containers;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;

public class WPageUI extends WPanelUI<WPage>
{

   @Override
   public Class<WPage> getComponent()
   {
      return WPage.class;
   }

   @Override
   public void renderLabel(WPage component, FuseOption fuseOption, TextWriter out,
         CascadingBundle bundle, RenderParameters type) throws PresentationException
   {
      int level = buildLevelFromField(component);
      WPage pageField = component;
      if (pageField.getLevels() != null && pageField.getLevels().size() > 0)
      {
         out.write("<h" + level + ">");
         boolean first = true;
         StringBuffer msg = new StringBuffer();
         for (WPage.Level hierarchy : pageField.getLevels())
         {
            // Once the breadcrumb passes 40 characters, a break goes before each later level,
            // still followed by its separator.
            if (msg.length() > 40)
               msg.append("<br/>");
            if (first)
               first = false;
            else
               msg.append(" > ");
            msg.append(bundle.getString(hierarchy.getName()));
            // An id, when present, follows the level name after a space.
            if (hierarchy.getId() != null)
               msg.append(" " + hierarchy.getId());
         }
         out.write(msg.toString());
         // Levels are non-empty here, so the loop has cleared first and a break always separates
         // the breadcrumb from the title.
         if (first)
            first = false;
         else
            out.write("<br/>");
         writeTitle(component, out, bundle, pageField);
         out.writeln("</h" + level + ">");
         level++;
      }
      else if (pageField.getCategory() != null)
      {
         out.write("<h" + level + ">");
         writeTitle(component, out, bundle, pageField);
         out.writeln("</h" + level + ">");
         level++;
      }
      else
      {
         out.write("<h" + level + ">");
         out.write(bundle.getString(component));
         out.writeln("</h" + level + ">");
      }
   }

   /**
    * Writes the category label and a space when a category is set, then the component's label.
    */
   private void writeTitle(WComponent component, TextWriter out, CascadingBundle bundle, WPage pageField)
   {
      if (pageField.getCategory() != null)
      {
         out.write(bundle.getString(pageField.getCategory()));
         out.write(" ");
      }
      out.write(bundle.getString(component));
   }

}
