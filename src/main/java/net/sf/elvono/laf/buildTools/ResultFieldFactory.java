/*
 * Static entry points for building components from a Result. The buildResult overloads delegate to
 * a ResultBuilder: either one passed in, or the one that Builders returns. The deprecated
 * overloads first change the Result's total and export settings. The other two methods build small
 * panels holding the query statistics and a row count.
 */
package net.sf.elvono.laf.buildTools;

import net.sf.fenrorio.data.Result;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.crud.builder.Builders;
import net.sf.elvono.laf.lang.Text;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;

public class ResultFieldFactory
{

   /**
    * Row count and the query duration divided by 1000 with an s suffix, then the message if
    * present, then a note on whether rows were left out.
    */
   public static WPanel buildResultStats(String name, Result result)
   {
      WPanel infos = new WPanel(name);
      infos.add(new WTextField("duration", result.getRowCount() + " lignes en "
            + result.getQueryStats().getDuration() / 1000 + "s"));
      // The message is shown only when it is non-null and its string form is non-empty.
      if (result.getMessage() != null && result.getMessage().toString().length() > 0)
         infos.add(new WTextField("Infos", result.getMessage().toString()));
      if (result.isMoreDataAvaillable())
         infos.add(new WTextField("note", "<span class='" + Styles.WARNING.getKey()
               + "'>Attention ! Il manque des données</span>"));
      else
         infos.add(new WTextField("note", "Toutes les données ont été récupérées"));

      return infos;
   }

   /**
    * @deprecated use : buildResult(Identifier name, Result result)
    */
   @Deprecated
   public static WList buildResult(String name, Result result, boolean showTotal, boolean allowExport)
   {
      // A true showTotal turns totals on, but false leaves the Result's setting as it is; a false
      // allowExport replaces all export options with DISPLAY only, which changes the caller's
      // Result.
      if (showTotal)
         result.setAllowTotal(showTotal);
      if (!allowExport)
         result.setExportOptions(Result.ExportOptions.DISPLAY);
      return Builders.getInstance().getResultBuilder().build(result, new Text(name));
   }

   /**
    * Lets callers supply a builder, for example one made with forceShowTotal, instead of the
    * shared one.
    */
   public static WList buildResult(ResultBuilder builder, String name, Result result)
   {
      return builder.build(result, new Text(name));
   }

   /**
    * @deprecated use : buildResult(Identifier name, Result result)
    */
   @Deprecated
   public static WList buildResult(Identifier name, Result result, boolean showTotal, boolean allowExport)
   {
      if (showTotal)
         result.setAllowTotal(showTotal);
      if (!allowExport)
         result.setExportOptions(Result.ExportOptions.DISPLAY);
      return Builders.getInstance().getResultBuilder().build(result, name);
   }

   public static WList buildResult(Identifier name, Result result)
   {
      return Builders.getInstance().getResultBuilder().build(result, name);
   }

   public static WPanel displayCumul(Result result)
   {
      WPanel bloc = new WPanel("Résultats");
      // The plural suffix is used only when the row count is above 1, so both 0 and 1 give the
      // singular text.
      String pluriel = result.getRowCount() > 1 ? "s" : "";
      bloc.add(new WTextField("Nombre enregistrement" + pluriel + " trouvé" + pluriel + ": ", result.getRowCount()
            + ""));
      return bloc;
   }
}
