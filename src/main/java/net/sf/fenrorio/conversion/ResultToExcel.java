package net.sf.fenrorio.conversion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.StreamUtils;
import net.sf.fenrorio.columns.Formula;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.data.Result.Options;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Converts a Result object to an Excel file Will try to use Row and Cell style
 * from a template.xls file
 */
public class ResultToExcel {
    /** nombre de ligne Maximum d'une feuille excel */
    public static final int SIZE_MAX = SpreadsheetVersion.EXCEL97.getMaxRows();

    /** données à exporter */
    private Result result;

    /**
     * données à exporter si il y a plusieurs résultats dans le même fichier
     * excel
     */
    private List<Result> results;

    /**
     * noms des feuilles si il y a plusieurs résultats dans le même fichier
     * excel - optionnel
     */
    private List<String> sheetNames;

    /** éventuelle template background */
    private byte templateData[];
    /** feuille de la template */
    private final Map<String, Sheet> sheets;
    /** row counter */
    protected final Map<Sheet, Integer> sheetsRows;
    /** name de la feuille à utiliser pour la template */
    private String templateSheetName;

    /** date formatter */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /** date heure formatter */
    private final SimpleDateFormat sdft = new SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss");

    /**
     * résultat contenant les commentaires à intégrer dans le render excel
     */
    private Result commentaires;

    /** processor de style excel */
    private ResultToExcelStyleProcessor styleProcessor;

    /**
     * indique si les header doivent être renseigné avec le nom de la colonne ou
     * bien son champ remarks
     */
    private boolean displayColumnRemarks;

    /** supported options */
    private EnumSet<Options> options = EnumSet.noneOf(Options.class);

    /**
     * Ctor
     */
    public ResultToExcel() {
        // sheets maps a name to its sheet; sheetsRows holds the next free row index of each sheet.
        // Both are reset at the start of each conversion.
        sheets = new LinkedHashMap<String, Sheet>();
        sheetsRows = new LinkedHashMap<Sheet, Integer>();
        styleProcessor = new ResultToExcelStyleProcessor();
        displayColumnRemarks = false;
    }

    /**
     * Ctor
     *
     * @param r
     *            les données à transformer
     */
    public ResultToExcel(Result r) {
        this();
        this.result = r;
    }

    /**
     * Ctor
     *
     * @param r
     *            les données à transformer
     * @param displayRemarks
     *            indique si le champ remarks de la colonne doit être utilisé
     *            pour titrer la colonne
     */
    public ResultToExcel(Result r, boolean displayRemarks) {
        this();
        this.result = r;
        this.displayColumnRemarks = displayRemarks;
    }

    /**
     * Ctor
     *
     * @param r
     *            les données à transformer
     * @param c
     *            les commentaires à placer en entête
     */
    public ResultToExcel(Result r, Result c) {
        this();
        this.result = r;
        this.commentaires = c;
    }

    /**
     * Ctor
     *
     * @param r
     *            les données à transformer
     * @param excelTemplate
     *            excel template containing styles for hedaer and data
     * @param templateSheetName
     *            nom de la feuille à utiliser pour les styles
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public ResultToExcel(Result r, InputStream excelTemplate,
            String templateSheetName) throws IOException {
        this();
        this.result = r;
        this.templateSheetName = templateSheetName;
        // The template is kept as bytes, so each conversion opens a fresh workbook from them.
        templateData = StreamUtils.read(excelTemplate);
    }

    /**
     * Ctor
     *
     * @param r
     *            les données à transformer
     * @param additionalResults
     *            additional results
     */
    public ResultToExcel(Result r, List<Result> additionalResults) {
        this();
        // The first result becomes sheet 0, "Default". result stays null, so convert takes the
        // multi-sheet path.
        this.results = new ArrayList<Result>();
        this.results.add(r);
        for (Result res : additionalResults) {
            this.results.add(res);
        }
    }

    /**
     * Ctor
     *
     * @param additionalResults
     *            additional results
     */
    public ResultToExcel(List<Result> additionalResults) {
        this();
        this.results = new ArrayList<Result>();
        for (Result res : additionalResults) {
            this.results.add(res);
        }
    }

    /**
     * Ctor
     *
     * @param additionalResults
     *            additional results
     * @param sheetNames
     *            noms des sheet pour chaque result
     */
    public ResultToExcel(List<Result> additionalResults, List<String> sheetNames) {
        this();
        this.results = new ArrayList<Result>();
        this.sheetNames = sheetNames;
        for (Result res : additionalResults) {
            this.results.add(res);
        }
    }

    /**
     * Write result in the file
     *
     * @param file
     *            file path to write into
     * @return file
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public File write(String file) throws IOException {
        return write(new File(file));
    }

    /**
     * Write result into an array of bytes
     *
     * @return array of bytes
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public byte[] writeBytes() throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            write(baos);
            return baos.toByteArray();
        }
    }

    /**
     * Write result in the file
     *
     * @param file
     *            file path to write into
     * @return file
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public File write(File file) throws IOException {
        // The file stream is closed even when conversion fails.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            write(fos);
        }
        return file;
    }

    /**
     * Write result in the out stream
     *
     * @param out
     *            output stream
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public void write(OutputStream out) throws IOException {
        // The workbook is closed once written; out stays open for the caller.
        try (Workbook wb = convert()) {
            wb.write(out);
        }
    }

    /**
     * Get byte content of the workbook
     *
     * @param workbook
     *            workbook to render
     * @return array of byte
     * @throws IOException
     */
    public static byte[] getBytes(Workbook workbook) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            workbook.write(baos);
            return baos.toByteArray();
        }
    }

    /**
     * @return Workbook
     */
    public Workbook convert() {
        // The header style is built before any sheet exists so that every header cell can use it.
        // This call also resets cached styles when the workbook differs from the previous one.
        Workbook wb = createWorkbook();
        sheets.clear();
        sheetsRows.clear();
        styleProcessor.buildHeaderStyle(wb);

        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                Result r = results.get(i);
                // The index is set before the result's rows are built, so style processor hooks
                // know which result they serve. It is never set in single-result mode.
                styleProcessor.setCurrentSheetIndex(i);
                String sheetName = getSheetNameForResult(r, i);
                buildBody(wb, r, sheetName);
                // loadComplete is called once each result's rows are all written. In list mode,
                // result stays null, so the call below does not repeat it.
                r.loadComplete();
            }

        } else {
            buildBody(wb);
        }

        if (null != result) {
            result.loadComplete();
        }

        // Runs after every cell is written, so formulas on all sheets, template sheets included,
        // are recomputed when the file is opened.
        finalize(wb);
        return wb;
    }

    /**
     * @param r
     *            resultat
     * @param indexResult
     *            index du result
     * @return the sheet name for a given result.
     */
    public String getSheetNameForResult(Result r, int indexResult) {
        // Index 0 gives "Default" and index 2 gives "Feuil2". A non-blank entry in sheetNames at
        // the same index replaces either one.
        String sheetName = "Feuil" + indexResult;

        if (indexResult == 0) {
            sheetName = "Default";
        }

        // A sheetNames list shorter than the results list throws on get and falls through to the
        // default name. Two results given the same name share one sheet: the second one's rows are
        // appended with no new header.
        try {
            if (sheetNames != null && sheetNames.get(indexResult) != null
                    && sheetNames.get(indexResult).trim().length() > 0) {
                sheetName = sheetNames.get(indexResult);
            }
        } catch (Exception e) {
            // do nothing
        }

        return sheetName;
    }

    /**
     * Finalize the work
     *
     * @param wb
     *            workbook
     */
    public void finalize(Workbook wb) {

        // This overloads Object.finalize() rather than overriding it, since it takes a workbook;
        // the garbage collector never calls it.
        for (int index = 0; index < wb.getNumberOfSheets(); index++) {
            Sheet sheet = wb.getSheetAt(index);
            sheet.setForceFormulaRecalculation(true);
        }

        // getResult() is null when this converter was built from a list of results.
        styleProcessor.finalizeWorkBook(wb, getResult());
    }

    /**
     * Create new Sheet
     *
     * @param wb
     *            workbook
     * @param sheetName
     *            sheet name
     * @param existingSheet
     *            existing sheet (null to create new one)
     * @param result
     *            resutl
     * @return sheet created
     */
    private Sheet createSheet(Workbook wb, String sheetName, Result result,
            Sheet existingSheet) {
        Sheet sheet;
        // A sheet found in a template is reused as is; comments, decoration and header are written
        // into it from row 0.
        if (existingSheet == null) {
            sheet = wb.createSheet(sheetName);
        } else {
            sheet = existingSheet;
        }
        // OUt comments
        int nBSheetsRows = buildCommentaires(wb, sheet);
        // decoration
        nBSheetsRows += styleProcessor.buildHeaderDecoration(wb, sheet, result);
        // build header
        buildHeader(wb, sheet, result, nBSheetsRows);
        // Stores the index of the first data row, one below the header. With 3 comment rows and no
        // decoration, the header is row 3 and data starts at row 4.
        sheetsRows.put(sheet, nBSheetsRows + 1);
        // stock sheet
        sheets.put(sheetName, sheet);
        return sheet;
    }

    /**
     * Add commentaires if any
     *
     * @param wb
     *            workbook
     * @param sheet
     *            sheet
     * @return the current index row
     */
    private int buildCommentaires(Workbook wb, Sheet sheet) {
        int row = 0;
        // The comment style is created even when there are no comments. It is cached in the style
        // processor and dropped when a new workbook is detected.
        if (styleProcessor.getCommentairesCellStyle() == null) {
            Font commentairesFont = wb.createFont();
            commentairesFont.setBold(true);
            commentairesFont.setColor(IndexedColors.BROWN.getIndex());
            CellStyle commCellStyle = wb.createCellStyle();
            commCellStyle.setFont(commentairesFont);
            styleProcessor.setCommentairesCellStyle(commCellStyle);
        }
        // Out comments
        if (commentaires != null) {
            CreationHelper creationHelper = wb.getCreationHelper();
            // Each column of commentaires becomes one row: its name in column A and its row-0
            // value in column B. row ends equal to the column count, or 0 without comments.
            for (row = 0; row < commentaires.getColumnCount(); row++) {
                Row header = sheet.createRow(row);

                Cell cell = header.createCell(0);
                cell.setCellValue(creationHelper
                        .createRichTextString(commentaires.getColumnName(row)));

                cell.setCellStyle(styleProcessor.getCommentairesCellStyle());
                cell = header.createCell(1);
                cell.setCellValue(creationHelper
                        .createRichTextString(commentaires.getString(0, row)));
                cell.setCellStyle(styleProcessor.getCommentairesCellStyle());
            }
        }
        return row;
    }

    /**
     * build body
     *
     * @param wb
     *            workbook
     */
    protected void buildBody(Workbook wb) {
        Result result = getResult();

        // This single-result path requires a result; the list constructors leave it null and use
        // the other overload.
        if (result == null) {
            throw new NullPointerException("Result not defined");
        }

        for (int i = 0; i < result.getRowCount(); i++) {
            buildRow(wb, i, result);
        }

        // An empty result still gets a sheet with its header and one row of blank cells.
        if (result.getRowCount() == 0) {
            buildRow(wb, 0, result);
        }
    }

    /**
     * build body
     *
     * @param wb
     *            workbook
     * @param result
     *            result to convert
     * @param sheetName
     *            sheet name
     *
     */
    protected void buildBody(Workbook wb, Result result, String sheetName) {
        for (int i = 0; i < result.getRowCount(); i++) {
            buildRow(wb, i, result, sheetName);
        }

        // As above: an empty result still creates its sheet, header and one blank row.
        if (result.getRowCount() == 0) {
            buildRow(wb, 0, result, sheetName);
        }
    }

    /**
     * Build row within sheets
     *
     * @param wb
     *            workbook
     * @param row
     *            current row
     * @param result
     *            result
     */
    protected void buildRow(Workbook wb, int row, Result result) {
        String sheetName = getSheetName(result, row);
        buildRow(wb, row, result, sheetName);

    }

    /**
     * Build row within sheets
     *
     * @param wb
     *            workbook
     * @param row
     *            current row
     * @param result
     *            result
     * @param sheetName
     *            sheet name
     *
     */
    protected void buildRow(Workbook wb, int row, Result result,
            String sheetName) {
        // Lookup order is this converter's cache, then a sheet already in the workbook (from a
        // template), then a new sheet.
        Sheet sheet = sheets.get(sheetName);
        if (sheet == null) {
            // test if sheet exists
            sheet = wb.getSheet(sheetName);
            if (sheet != null) {
                // we reuse the sheet
                formula(sheet);
                // recreate header / comments
                sheet = createSheet(wb, sheetName, result, sheet);
            } else {
                sheet = createSheet(wb, sheetName, result, null);
            }
        } else {
            formula(sheet);
        }

        // Never null, because createSheet registers every sheet it returns. The counter is
        // advanced before the row is created, so each call takes the next free row.
        Integer sheetRow = sheetsRows.get(sheet);

        // Next row
        sheetsRows.put(sheet, sheetRow + 1);

        Row hssRow = sheet.createRow(sheetRow);
        // sheetCol advances only for visible columns, so hidden columns leave no gap, while column
        // keeps the Result index.
        int sheetCol = 0;
        for (int column = 0; column < result.getColumnCount(); column++) {
            if (isColumnVisible(result.getColumnName(column))) {
                buildBodyCell(wb, row, hssRow, sheetCol++, column, result);
            }
        }
        // notify once all the row's cells are written
        result.notifyCurrentRowCompletion(row);

    }

    /**
     * Build into sheet formula stuff
     *
     * @param sheet
     *            sheet
     */
    private void formula(Sheet sheet) {
        // Throwable is caught and logged so that a failure to set the flag does not stop the
        // export.
        try {
            sheet.setForceFormulaRecalculation(true);
        } catch (Throwable e) {
            Log.getCurrent().error("", e);
        }

    }

    /**
     * @param result
     *            result
     * @param row
     *            current row
     * @return sheet name to write into
     */
    protected String getSheetName(Result result, int row) {
        // A single cached sheet receives every row. Otherwise the template sheet name is used, or
        // "Default" when none is set.
        if (sheets.size() == 1) {
            return sheets.keySet().iterator().next();
        }
        if (templateSheetName == null) {
            return "Default";
        }
        return templateSheetName;
    }

    /**
     * build body cell
     *
     * @param wb
     *            workbook
     * @param row
     *            current row
     * @param hssRow
     *            hssRow
     * @param sheetColumn
     *            sheet column
     * @param rowColumn
     *            row column
     * @param result
     *            result
     */
    protected void buildBodyCell(Workbook wb, int row, Row hssRow,
            int sheetColumn, int rowColumn, Result result) {
        // client must provide style if any
        CellStyle cellStyle = styleProcessor.getRowCellStyle(wb, row,
                sheetColumn, rowColumn, result);
        Cell cell = hssRow.createCell((short) sheetColumn);

        if (cellStyle != null) {
            cell.setCellStyle(cellStyle);
        }
        Object value = null;
        // With an empty result, value stays null and the cell is left blank, though styled.
        if (result.getRowCount() > 0) {
            value = result.getValueAt(row, rowColumn);
        }

        if (value != null) {
            if (value instanceof Date) {
                Date d = (Date) value;
                String v = null;
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(d);
                // Dates are written as text, not as Excel date values. Seconds are ignored, so
                // 00:00:30 prints as date only. Both formatters are instance fields and not
                // thread-safe, so one converter must not run on two threads at once.
                if (gc.get(Calendar.HOUR_OF_DAY) == 0
                        && gc.get(Calendar.MINUTE) == 0) {
                    v = sdf.format(d);
                } else {
                    v = sdft.format(d);
                }
                cell.setCellValue(
                        wb.getCreationHelper().createRichTextString(v));
            } else if (value instanceof Number) {
                // Every number is stored as a double, so longs beyond 2^53 lose precision.
                cell.setCellValue(((Number) value).doubleValue());
            }

            else if (value instanceof Formula) {
                Formula formula = (Formula) value;
                cell.setCellType(CellType.FORMULA);
                // The formula text is stored as given; Excel computes its value on open.
                cell.setCellFormula(formula.getFormula());
                formula(wb.getSheetAt(0));
            } else {
                cell.setCellValue(wb.getCreationHelper()
                        .createRichTextString(String.valueOf(value)));
            }

        }

    }

    /**
     * @param headerCellStyle
     *            the headerCellStyle to set
     */
    public void setDefaultHeaderCellStyle(CellStyle headerCellStyle) {
        styleProcessor.setHeaderCellStyle(headerCellStyle);
    }

    /**
     * @param displayColumnRemarks
     *            the displayColumnRemarks to set
     */
    public void setDisplayColumnRemarks(boolean displayColumnRemarks) {
        this.displayColumnRemarks = displayColumnRemarks;
    }

    /**
     * register some options
     *
     * @param options
     */
    public void setOptions(Options... options) {
        // Replaces any earlier options; calling with no arguments clears them.
        this.options = EnumSet.noneOf(Options.class);
        for (Options option : options) {
            this.options.add(option);
        }

    }

    /**
     * Build Hedaer for the result
     *
     * @param wb
     *            workbook
     * @param sheet
     *            sheet where to write header
     * @param result
     *            resutl
     * @param nbShitRows
     *            nb of rows already written
     */
    protected void buildHeader(Workbook wb, Sheet sheet, Result result,
            int nbShitRows) {
        // The header goes right below the comment and decoration rows, whose count the caller
        // passes in.
        Row header = sheet.createRow(nbShitRows);
        int sheetCol = 0;
        for (int column = 0; column < result.getColumnCount(); column++) {
            if (isColumnVisible(result.getColumnName(column))) {
                buildHeaderCell(wb, header, sheetCol++, column, result);
            }
        }
    }

    /**
     * Build the cell header
     *
     * @param wb
     *            workbook
     * @param header
     *            header row
     * @param sheetColumn
     *            sheet column
     * @param rowColumn
     *            row column
     * @param result
     *            resutl
     */
    protected void buildHeaderCell(Workbook wb, Row header, int sheetColumn,
            int rowColumn, Result result) {
        Cell cell = header.createCell((short) sheetColumn);
        String columnName;
        // Either flag selects the label; the remarks flag only has this effect.
        if (displayColumnRemarks || options.contains(Options.USE_LABEL_FORTITLE)) {
            columnName = result.getColumnLabel(rowColumn);
        } else {
            columnName = result.getColumnName(rowColumn);
        }

        cell.setCellValue(
                wb.getCreationHelper().createRichTextString(columnName));

        CellStyle headerCellStyle2 = styleProcessor
                .getHeaderCellStyle(wb, sheetColumn, rowColumn, result);

        // A null style leaves the workbook's default style on the cell.
        if (headerCellStyle2 != null) {
            cell.setCellStyle(headerCellStyle2);
        }

    }

    /**
     * @return the result
     */
    public Result getResult() {
        return result;
    }

    /**
     * This method can be overriden to decide whether or not a column will be
     * displayed or not. By default this will return true
     *
     * @param name
     *            name of the column
     * @return true if column must be render
     */
    protected boolean isColumnVisible(String name) {
        // The same check drives header and body cells, so header and data columns stay aligned.
        return true;
    }

    /**
     * @return the styleProcessor
     */
    public ResultToExcelStyleProcessor getStyleProcessor() {
        return styleProcessor;
    }

    /**
     * @param styleProcessor
     *            the styleProcessor to set
     */
    public ResultToExcel setStyleProcessor(
            ResultToExcelStyleProcessor styleProcessor) {
        // Returns this for chaining. Cached styles live in the processor, so a replacement starts
        // without them.
        this.styleProcessor = styleProcessor;
        return this;
    }

    /**
     * Excel template
     *
     * @param excelTemplate
     *            inputstream
     * @param templateSheetName
     *            sheet name
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void setTemplate(InputStream excelTemplate, String templateSheetName)
            throws IOException {
        setTemplate(excelTemplate);
        this.templateSheetName = templateSheetName;
    }

    /**
     * Excel template
     *
     * @param excelTemplate
     *            inputstream
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void setTemplate(InputStream excelTemplate) throws IOException {
        // Replaces any earlier template; templateSheetName is left unchanged.
        templateData = StreamUtils.read(excelTemplate);
    }

    /**
     * clear template
     */
    public void clearTemplate() {
        // templateSheetName is kept, so getSheetName still targets it without a template.
        templateData = null;
    }

    /**
     * Create workbook
     *
     * @return workbook
     */
    protected Workbook createWorkbook() {
        // A template decides the format on its own; row and column counts are then not checked.
        if (null != templateData) {
            try (ByteArrayInputStream in = new ByteArrayInputStream(
                    templateData)) {
                return createWorkbook(in);
            } catch (IOException e) {
                // Rethrown unchecked because this method and convert() declare no IOException.
                throw new IllegalArgumentException(
                        "Invalid template, unable to open", e);
            }
        }
        if (null == result) {
            if (results != null) {
                // An empty list gives 0 rows and 0 columns and so an .xls workbook.
                int maxRows = results.stream()
                        .mapToInt(Result::getRowCount)
                        .max().orElse(0);
                int maxColumns = results.stream()
                        .mapToInt(Result::getColumnCount)
                        .max().orElse(0);
                // The comparison is strict: the .xls limit is 65536 rows and 256 columns, and one
                // row is taken by the header.
                if (maxRows < SpreadsheetVersion.EXCEL97.getMaxRows()
                        && maxColumns < SpreadsheetVersion.EXCEL97
                                .getMaxColumns()) {
                    // HSSF
                    return new HSSFWorkbook();
                } else {
                    // XSSF
                    return new SXSSFWorkbook(new XSSFWorkbook());
                }
            } else {
                // HSSF
                return new HSSFWorkbook();
            }

        }

        // Same size test for a single result; larger data gets a streaming .xlsx workbook that
        // keeps only a window of rows in memory.
        if (result.getRowCount() < SpreadsheetVersion.EXCEL97.getMaxRows()
                && result.getColumnCount() < SpreadsheetVersion.EXCEL97
                        .getMaxColumns()) {
            // HSSF
            return new HSSFWorkbook();
        } else {
            // XLSX
            return new SXSSFWorkbook(new XSSFWorkbook());
        }
    }

    /**
     * Create Workbook
     *
     * @param excelTemplate
     *            inputstream on excel
     * @return workbook
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    protected Workbook createWorkbook(InputStream excelTemplate)
            throws IOException {
        try {
            // WorkbookFactory picks .xls or .xlsx from the content, not from a file name.
            return WorkbookFactory.create(excelTemplate);
        } catch (InvalidFormatException e) {
            // Wrapped so callers handle a single exception type.
            throw new IOException(e);
        }
    }

}
