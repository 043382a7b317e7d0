/*
 * Writes results through Apache POI's streaming SXSSFWorkbook, which keeps only a window of recent
 * rows in memory and flushes older ones to temporary files, so large results can be written as
 * .xlsx. Both workbook factories of ResultToExcel are overridden, and every constructor only
 * forwards to the matching base constructor.
 */
package net.sf.fenrorio.conversion;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sf.fenrorio.data.Result;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * SIZE_MAX hides the base field and holds the Excel 2007 sheet limit of 1,048,576 rows. Only code
 * that names this class reads it.
 */
public class ResultToStreamExcel extends ResultToExcel{

    /** Default max rows to be stored */
    public static final int SIZE_MAX = SpreadsheetVersion.EXCEL2007.getMaxRows();

    @Override
    protected Workbook createWorkbook(){
	return new SXSSFWorkbook();
    }

    @Override
    protected Workbook createWorkbook(InputStream excelTemplate) throws IOException{
	// The template is parsed in full as a regular XSSFWorkbook and then wrapped. Its existing rows
	// stay in that in-memory part, and the streaming wrapper can only add rows after them.
	return new SXSSFWorkbook(new XSSFWorkbook(excelTemplate));
    }

    public ResultToStreamExcel() {
	super();
    }

    public ResultToStreamExcel(
	    List<Result> additionalResults,
	    List<String> sheetNames) {
	super(additionalResults, sheetNames);
    }

    public ResultToStreamExcel(List<Result> additionalResults) {
	super(additionalResults);
    }

    public ResultToStreamExcel(Result r, Boolean displayColumnRemarks) {
	super(r, displayColumnRemarks);
    }

    public ResultToStreamExcel(Result r, InputStream excelTemplate,
	    String templateSheetName) throws IOException {
	super(r, excelTemplate, templateSheetName);
    }

    public ResultToStreamExcel(Result r, List<Result> additionalResults) {
	super(r, additionalResults);
    }

    public ResultToStreamExcel(Result r, Result c) {
	super(r, c);
    }

    public ResultToStreamExcel(Result r) {
	super(r);
    }
}
