package net.sf.fenrorio.conversion;

import java.lang.ref.WeakReference;

import net.sf.fenrorio.data.Result;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * This class will hold styles to apply in an Excel
 */
public class ResultToExcelStyleProcessor {
    /** workbook en cours */
    private WeakReference<Workbook> workbookRef;
    /** cell style to use for header */
    private CellStyle headerCellStyle;
    /** cell style to use for commentaires */
    private CellStyle commentairesCellStyle;
    /** current sheet index */
    private int currentSheetIndex;

    /**
     * Check new workbook
     *
     * @param wb
     *            workbook
     * @return true if new workbook
     */
    protected boolean checkWorkbook(Workbook wb) {
        // Compared by identity. The weak reference avoids keeping a finished workbook alive
        // through this processor.
        if (null != workbookRef && workbookRef.get() == wb) {
            return false;
        } else {
            workbookRef = new WeakReference<>(wb);
            return true;
        }
    }

    /**
     * Clear states
     */
    protected void clearStyles() {
        this.headerCellStyle = null;
        this.commentairesCellStyle = null;
    }

    /**
     * Build header style
     *
     * @param wb
     *            workbook
     */
    protected void buildHeaderStyle(Workbook wb) {
        // Cell styles belong to one workbook, so a different workbook drops both cached styles,
        // including one set through setHeaderCellStyle.
        if (checkWorkbook(wb)) {
            clearStyles();
        }

        if (headerCellStyle == null) {
            headerCellStyle = wb.createCellStyle();
            Font f = wb.createFont();
            f.setBold(true);
            f.setColor(IndexedColors.BROWN.getIndex());
            // Default header: bold, brown, 8 points, created once per workbook.
            f.setFontHeightInPoints((short) 8);
            headerCellStyle.setFont(f);
        }
    }

    /**
     * Get row cell style
     *
     *
     * @param wb
     *            workbook
     * @param row
     *            current row
     * @param sheetColumn
     *            current sheet column
     * @param rowColumn
     *            current row column
     * @param result
     *            result
     * @return CellStyle
     */
    protected CellStyle getRowCellStyle(Workbook wb, int row, int sheetColumn,
            int rowColumn, Result result) {
        // Hook for subclasses; null keeps the workbook's default style on data cells.
        return null;
    }

    /**
     * Get Header CellStyle
     *
     *
     * @param wb
     *            workbook
     * @param sheetColumn
     *            current sheet column
     * @param rowColumn
     *            current row column
     * @param result
     *            result
     *
     * @return CellStyle
     */
    protected CellStyle getHeaderCellStyle(Workbook wb, int sheetColumn,
            int rowColumn, Result result) {
        // The same style object is returned for every header column.
        return headerCellStyle;
    }

    /**
     * Add decoration rows above the header
     *
     *
     * @param wb
     *            workbook
     * @param sheet
     *            sheet
     * @param result
     *            result
     *
     * @return int nb rows made
     */
    protected int buildHeaderDecoration(Workbook wb, Sheet sheet,
            Result result) {
        // The rows returned here push the header down; rows from 0 up to that count are the
        // subclass's to fill.
        return 0;
    }

    /**
     * Finalize the workbook
     *
     * @param wb
     *            workbook
     * @param result
     *            Result
     */
    public void finalizeWorkBook(Workbook wb, Result result) {
        // will do nothing by default

    }

    /**
     * @return the headerCellStyle
     */
    public CellStyle getHeaderCellStyle() {
        return headerCellStyle;
    }

    /**
     * @param headerCellStyle
     *            the headerCellStyle to set
     */
    public void setHeaderCellStyle(CellStyle headerCellStyle) {
        this.headerCellStyle = headerCellStyle;
    }

    /**
     * @return the commentairesCellStyle
     */
    public CellStyle getCommentairesCellStyle() {
        return commentairesCellStyle;
    }

    /**
     * @param commentairesCellStyle
     *            the commentairesCellStyle to set
     */
    public void setCommentairesCellStyle(CellStyle commentairesCellStyle) {
        this.commentairesCellStyle = commentairesCellStyle;
    }

    /**
     * @return the currentSheetIndex
     */
    public int getCurrentSheetIndex() {
        return currentSheetIndex;
    }

    /**
     * @param currentSheetIndex
     *            the currentSheetIndex to set
     */
    public void setCurrentSheetIndex(int currentSheetIndex) {
        // ResultToExcel sets this before each result only when converting a list of results.
        this.currentSheetIndex = currentSheetIndex;
    }

}
