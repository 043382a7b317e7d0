package net.sf.elvavex.tools.excel;

/**
 * To use by FieldValueGetter
 *
 */
public interface IExcelField {
	/**
	 * A possible implementation by FieldValueGetter
	 * 
	 * enum ExcelEnum { ColumnA, ColumnB }
	 */
}
