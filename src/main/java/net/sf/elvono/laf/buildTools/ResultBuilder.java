/*
 * Turns a Result into a WList for display. build() reads the Result's export options: RESUME adds
 * a row-count comment, and DISPLAY adds one row panel per data row, or one blank row, plus an
 * optional summary row. EXCEL_PLAIN and CSV add export buttons. Row, cell and summary builders are
 * public so that subclasses can reuse or override them, and the two empty setup hooks let
 * subclasses adjust each cell after its label is set. The labels map from buildLabels is built
 * once per call and passed to every row builder.
 */
package net.sf.elvono.laf.buildTools;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.fenrorio.data.Result;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.factories.PrimitiveFieldBuilder;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.primitives.WResultContentsStream;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.builder.Builder;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.Text;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;

public class ResultBuilder extends Builder
{

   /**
    * Null means the Result's own allowTotal flag decides whether the summary row is shown; a
    * non-null value overrides that flag either way.
    */
   private Boolean forceShowTotal;

   public ResultBuilder()
   {
      super();
   }

   public ResultBuilder(Boolean forceShowTotal)
   {
      super();
      this.forceShowTotal = forceShowTotal;
   }

   public WList build(Result result, Identifier name)
   {
      // When forceShowTotal is FALSE, a Result that allows totals still gets no summary row; when
      // it is TRUE, a Result that disallows totals still gets one.
      boolean showTotal = result.isAllowTotal();
      if (forceShowTotal != null)
         showTotal = forceShowTotal;
      EnumSet<Result.ExportOptions> options = result.getExportOptions();
      WList list = new WList(name);
      // A complete Result's comment gets only the row count; a partial one gets the row count and
      // the row limit, for example 500 rows shown out of a limit of 500.
      if (options.contains(Result.ExportOptions.RESUME))
      {
         if (!result.isMoreDataAvaillable())
            list.addComment(ElvoNoBundle.resultcontentsComplete,
                  new Object[] { result.getRowCount() });
         else
            list.addComment(ElvoNoBundle.resultcontentsPartial,
                  new Object[] { result.getRowCount(), result.getRowLimit() });
      }
      if (options.contains(Result.ExportOptions.DISPLAY))
      {
         Map<Integer, Text> labels = buildLabels(result);
         // With zero rows, one blank row is still added so that the column labels appear.
         if (result.getRowCount() == 0)
         {
            WPanel field = buildEmptyRow(labels, result);
            if (field != null)
               list.add(field);
         }
         else
            for (int i = 0; i < result.getRowCount(); i++)
            {
               WPanel field = buildRow(labels, result, i);
               if (field != null)
                  list.add(field);
            }
         // The summary row is built only inside the DISPLAY branch, so showTotal has no effect
         // when DISPLAY is absent.
         if (showTotal)
         {
            WPanel field = buildSummaryRow(labels, result);
            if (field != null)
               list.setSummary(field);
         }
         // The formatted-Excel button is added without an event handler here, and only when
         // DISPLAY is also set.
         if (options.contains(Result.ExportOptions.EXCEL_FORMATED))
         {
            list.addButton(new Button(CrudBundle.exportToExcel));
         }
      }
      if (options.contains(Result.ExportOptions.EXCEL_PLAIN))
      {
         CrudBundle bd = CrudBundle.exportToPlainExcel;
         // Without DISPLAY the list shows no rows, so the Big variant of the button text is chosen
         // instead.
         if (!options.contains(Result.ExportOptions.DISPLAY))
         {
            bd = CrudBundle.exportToPlainExcelBig;
         }
         // The handler captures the Result and reads its row count when clicked, then hands the
         // whole Result to a WResultContentsStream inside a dialog attached to the top parent of
         // the clicked component.
         list.addButton(new Button(bd, event -> {
            return WDialog.createMessageDialog("ExcelExport", "Nombre de lignes " + result.getRowCount(),
                  event.getSource().getTopParent(), new WResultContentsStream().withResult(result));
         }));
      }
      if (options.contains(Result.ExportOptions.CSV))
      {
         CrudBundle bd = CrudBundle.exportToCSV;
         if (!options.contains(Result.ExportOptions.DISPLAY))
         {
            bd = CrudBundle.exportToCSVBig;
         }
         list.addButton(new Button(bd, event -> {
            // Same as the plain Excel export, but the stream is forced to CSV output with the
            // Cp1252 encoding.
            return WDialog.createMessageDialog("CSVExport", "Nombre de lignes " + result.getRowCount(),
                  event.getSource().getTopParent(), new WResultContentsStream().withResult(result).withForceCSV(true).withEncoding("Cp1252"));
         }));
      }
      return list;
   }

   /**
    * Maps each column index to a Text made from that column's label; the LinkedHashMap keeps
    * column order, and the row builders look labels up by the same index.
    */
   public Map<Integer, Text> buildLabels(
         Result result)
   {
      Map<Integer, Text> labelsCache = new LinkedHashMap<Integer, Text>();
      for (int c = 0; c < result.getColumnCount(); c++)
      {
         Text text = new Text(result.getColumnLabel(c));
         labelsCache.put(new Integer(c), text);
      }
      return labelsCache;
   }

   public WPanel buildSummaryRow(
         Map<Integer, Text> labels,
         Result result)
   {
      WPanel field = new WPanel("total");
      for (int c = 0; c < result.getColumnCount(); c++)
      {
         // A null cell is skipped, which shifts the later cells one place in the panel.
         WPrimitiveComponent f = buildSummaryCell(result, labels.get(new Integer(c)), result.getColumnName(c), c);
         if (f != null)
            field.add(f);
      }
      field.addStyle(Styles.UI_WIDGET_HEADER);
      return field;
   }

   public WPrimitiveComponent buildSummaryCell(Result result, Text ilabel, String name, int column)
   {
      // The sum's runtime class picks the field type; a null sum keeps Object.class, and if
      // PrimitiveFieldBuilder returns no field, an empty text field stands in.
      Object ovalue = result.getSum(column);
      Class<?> type = Object.class;
      if (ovalue != null)
         type = ovalue.getClass();
      WPrimitiveComponent f = PrimitiveFieldBuilder.buildField(name, type, ovalue);
      if (f == null)
      {
         f = new WTextField(name, "");
      }
      f.setLabel(ilabel);
      setupSummaryCellComponent(f, result, ilabel, name, column);
      return f;
   }

   /**
    * Empty hook, called after the label is set, for subclasses to style or change summary cells.
    */
   protected void setupSummaryCellComponent(WPrimitiveComponent component, Result result, Text ilabel,
         String name,
         int column)
   {
   }

   public WPanel buildRow(
         Map<Integer, Text> labels,
         Result result, int row)
   {
      WPanel field = new WPanel("ligne");
      for (int c = 0; c < result.getColumnCount(); c++)
      {
         // A null cell is left out of the row.
         WComponent f = buildCell(result, labels.get(new Integer(c)), result.getColumnName(c), row, c);
         if (f != null)
            field.add(f);
      }
      // Row hints are checked by type: a Style is added to the row panel and a Button to the row's
      // buttons; any other hint is ignored, and an object that is both is treated only as a Style.
      for (Object h : result.getHints(row))
         if (Style.class.isAssignableFrom(h.getClass()))
            field.addStyle((Style) h);
         else if (Button.class.isAssignableFrom(h.getClass()))
            field.addButton((Button) h);

      return field;
   }

   public WComponent buildCell(Result result, Text ilabel, String name, int row, int column)
   {
      // The runtime class of the value picks the field type; a null value falls back to
      // Object.class.
      Object ovalue = result.getValueAt(row, column);
      Class<?> type = Object.class;
      if (ovalue != null)
         type = ovalue.getClass();
      WComponent f = null;
      if (ovalue instanceof Result)
      {
         // A nested Result becomes a nested list through the builder that Builders returns, not
         // necessarily this instance, and its export options are reset to DISPLAY only.
         f = ResultFieldFactory.buildResult(name, (Result) ovalue, false, false);
      }
      else
      {
         f = PrimitiveFieldBuilder.buildField(name, type, ovalue);
      }
      // When no field fits the value, the formatted text is shown instead, with null shown as an
      // empty string.
      if (f == null)
      {
         String value = result.getFormatedValueAt(row, column);
         if (value == null)
            value = "";
         f = new WTextField(name, value);
      }
      f.setLabel(ilabel);
      setupCellComponent(f, result, ilabel, name, row, column);
      return f;
   }

   /**
    * Empty hook, called after the label is set, for subclasses to adjust each data cell by row and
    * column.
    */
   protected void setupCellComponent(WComponent f, Result result, Text ilabel, String name, int row,
         int column)
   {
   }

   public WPanel buildEmptyRow(
         Map<Integer, Text> labels,
         Result result)
   {
      WPanel field = new WPanel("ligne");
      for (int c = 0; c < result.getColumnCount(); c++)
      {
         WTextField component = buildEmptyCell(result, labels.get(new Integer(c)), result.getColumnName(c), c);
         if (component != null)
         {
            field.add(component);
         }
      }
      return field;
   }

   /**
    * Blank cells are plain empty text fields with a label, and setupCellComponent is not called
    * for them.
    */
   public WTextField buildEmptyCell(Result result, Text ilabel, String name, int column)
   {
      String value = "";
      WTextField component = new WTextField(name, value);
      component.setLabel(ilabel);
      return component;
   }
}
