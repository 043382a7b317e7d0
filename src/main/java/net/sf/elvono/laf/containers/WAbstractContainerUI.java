/*
 * Base renderer for containers. It declines to render buttons, comments and errors on their own
 * and reports that they belong inside the value. It decides label fusion from the component's
 * styles and computes nesting depth for heading levels. It wraps long header labels and renders
 * components through StringTemplate files, which are kept in a per-instance cache keyed by
 * template name.
 */
package net.sf.elvono.laf.containers;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.tools.text.StreamUtils;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.extensions.servlet.StreamLoader;
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.styles.Styles;

import org.antlr.stringtemplate.StringTemplate;

public abstract class WAbstractContainerUI<TComponent extends WComponent> extends WComponentUI<TComponent>
{
   public static final String DOLLAR_SIGN = "$";

   public WAbstractContainerUI()
   {
   }

   @Override
   public boolean renderButtons(
         TComponent component,
         TextWriter out,
         CascadingBundle bundle,
         RenderParameters type,
         ButtonHelper.Renderable position) throws PresentationException
   {
      return false;
   }

   @Override
   public boolean renderComments(
         TComponent component,
         TextWriter out,
         CascadingBundle bundle,
         RenderParameters type

   ) throws PresentationException
   {
      return false;
   }

   @Override
   public boolean renderErrors(
         TComponent component,
         TextWriter out,
         CascadingBundle bundle,
         RenderParameters type) throws PresentationException
   {
      return false;
   }

   /**
    * Fuses unless FORCE_NAME_TO_LEFT is set with neither HIDE_LABEL nor LABEL_AS_FIELDSET; for
    * example, FORCE_NAME_TO_LEFT alone gives false, and adding HIDE_LABEL gives true.
    */
   @Override
   public boolean fuseLabelAndValue(TComponent component) throws PresentationException
   {
      Set<Style> styles = component.getStyles();
      if (!styles.contains(Styles.FORCE_NAME_TO_LEFT)
            || styles.contains(Styles.HIDE_LABEL)
            || styles.contains(Styles.LABEL_AS_FIELDSET))
         return true;
      return false;
   }

   /**
    * Counts the component and each ancestor: a root gives 1 and its direct child gives 2, which
    * subclasses use as a heading level.
    */
   protected final int buildLevelFromField(WComponent component)
   {
      int level = 1;
      while (component.getParent() != null)
      {
         component = component.getParent();
         level++;
      }
      return level;
   }

   @Override
   public boolean isButtonsAndCommentsRenderedInValue(TComponent component) throws PresentationException
   {
      return true;
   }

   protected String formatHeader(String labelString, int maxHeaderSize)
   {
      if (labelString == null)
         labelString = "";
      // Wrapping starts only past one and a half times the limit, using integer division, and only
      // when there is a space; with limit 10 the threshold is 15.
      if (labelString.length() > maxHeaderSize * 3 / 2
            && labelString.indexOf(" ") != -1)
      {
         StringBuffer sb = new StringBuffer();
         // on découpe en partie ..
         StringBuffer line = new StringBuffer();
         StringTokenizer st = new StringTokenizer(labelString, " ");
         while (st.hasMoreTokens())
         {
            String nextToken = st.nextToken();
            if (line.length() > 0)
               line.append(" ");
            line.append(nextToken);
            // A line is flushed only once it exceeds the limit, so lines may be longer than it;
            // with limit 10, "Total amount of sales" becomes "Total amount<br/>of sales".
            if (line.length() > maxHeaderSize)
            {
               sb.append(line);
               line = new StringBuffer();
               if (st.hasMoreTokens())
                  sb.append("<br/>");
            }
         }
         sb.append(line);
         return buildHtml(sb.toString(), RenderParameters.EMPTY, true);
      }
      return buildHtml(labelString, RenderParameters.EMPTY, true);
   }

   protected void renderViaTemplate(TextWriter out, CascadingBundle bundle, RenderParameters type,
         WComponent component) throws PresentationException
   {
      StreamLoader streamLoader = type.getStreamLoader();
      StringTemplate query = null;
      String template = null;
      try
      {
         // Any failure to load or parse the template is wrapped in a PresentationException.
         template = getTemplate(streamLoader,component.getTemplateName());
         query = new StringTemplate(template);
      }
      catch (Exception e)
      {
         throw new PresentationException("Could not load template", e);
      }
      query.setAttribute(WComponentUI.CACHE_DIRECTORY_ATTRIBUTE, getCacheDirectory());
      // Context keys are cast to String, since StringTemplate attributes are named by strings.
      Map<?, ?> context = component.getTemplateContext();
      if (context != null)
      {
         for (Map.Entry<?, ?> entry : context.entrySet())
         {
            query.setAttribute((String) entry.getKey(), entry.getValue());
         }
      }
      Set<Button> buttonsToRender = new HashSet<Button>();
      query.setAttribute("oid", generateFieldOid(component));
      // A button whose $name$ placeholder appears in the template gets only its oid as an
      // attribute; every other button is rendered after the template output.
      for (Button b : component.getButtons())
      {
         String buttonToFind = DOLLAR_SIGN + b.getName() + DOLLAR_SIGN;
         if (template.contains(buttonToFind))
         {
            String oid = generateFieldOid(b);
            query.setAttribute(b.getName(), oid);
         }
         else
            buttonsToRender.add(b);
      }
      String outWrite = query.toString();
      out.write(outWrite);
      if (!buttonsToRender.isEmpty())
      {
         // These buttons come from a HashSet, so their rendering order is not fixed.
         for (Button b : buttonsToRender)
         {
            LookAndFeel.renderButtons(b, out, bundle, type, ButtonHelper.rightRenderable);
         }
      }
   }
   private final Map<String,String> templates=new ConcurrentHashMap<String, String>();
   private String getTemplate(StreamLoader streamLoader, String templateName) throws Exception
   {
      String template = templates.get(templateName);
      // The null check comes before the cache check, so a null loader fails even when the template
      // is already cached.
      if(streamLoader==null)
         throw new Exception("streamLoader null, Could not load template");
      if( null == template )
      {
         // Templates load from the templates/ folder of the loader's local resources, and the
         // stream is closed even if reading fails.
         InputStream stream = streamLoader.getLocalResourceAsStream("templates/" + templateName);
         try
         {
            template = StreamUtils.readChars(stream);
         }
         finally
         {
            StreamUtils.closeQuietly(stream);
         }
         // Two threads can both miss and load the same template; either result is stored, and
         // later calls reuse it.
         templates.put(templateName, template);
      }
      return template;
   }
}
