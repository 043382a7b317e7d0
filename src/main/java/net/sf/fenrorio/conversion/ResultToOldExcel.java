/*
 * Writes results in the legacy binary Excel format by plugging Apache POI's HSSFWorkbook into the
 * ResultToExcel base. Both workbook factories are overridden, and every constructor only forwards
 * its arguments to the matching base constructor.
 */
package net.sf.fenrorio.conversion;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sf.fenrorio.data.Result;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * SIZE_MAX is a static field of this class and hides the base field. Static fields are resolved by
 * the declared type, so code that reads ResultToExcel.SIZE_MAX never sees this 65,536-row Excel 97
 * limit.
 */
public class ResultToOldExcel extends ResultToExcel{

    /** Default max rows to be stored */
    public static final int SIZE_MAX = SpreadsheetVersion.EXCEL97.getMaxRows();

    @Override
    protected Workbook createWorkbook(){
	return new HSSFWorkbook();
    }

    @Override
    protected Workbook createWorkbook(InputStream excelTemplate) throws IOException{
	return new HSSFWorkbook(excelTemplate);
    }

    public ResultToOldExcel() {
	super();
    }

    public ResultToOldExcel(
	    List<Result> additionalResults,
	    List<String> sheetNames) {
	super(additionalResults, sheetNames);
    }

    public ResultToOldExcel(List<Result> additionalResults) {
	super(additionalResults);
    }

    public ResultToOldExcel(Result r, Boolean displayColumnRemarks) {
	super(r, displayColumnRemarks);
    }

    public ResultToOldExcel(Result r, InputStream excelTemplate,
	    String templateSheetName) throws Exception {
	super(r, excelTemplate, templateSheetName);
    }

    public ResultToOldExcel(Result r, List<Result> additionalResults) {
	super(r, additionalResults);
    }

    public ResultToOldExcel(Result r, Result c) {
	super(r, c);
    }

    public ResultToOldExcel(Result r) {
	super(r);
    }
    
}
