/*
 * Writes a PivotResult tree into a sheet named Default of an XSSF workbook. buildChildRows walks
 * the tree depth first and carries the ancestors' values on a stack. Each leaf, and each node
 * whose children are laid out in columns, becomes one row that starts with those stacked values.
 * Every cell is written as rich text, numbers included.
 */
package net.sf.fenrorio.conversion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import net.sf.fenrorio.cube.pivot.Node;
import net.sf.fenrorio.cube.pivot.PivotResult;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PivotToExcel {

	private final PivotResult result;

	/**
	 * Created by convert and reused on later calls. addCell reads this field, so cells can only be
	 * written after convert has set it.
	 */
	private Workbook wb;

	public PivotToExcel(PivotResult result) {
		super();
		this.result = result;
	}

	/**
	 * Ecriture du tableau Excel dans le fichier
	 * 
	 * @param file
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public File write(File file) throws FileNotFoundException, IOException {
		// The stream is closed even if writing fails; the workbook is not closed here.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			convert().write(fos);
		} finally {
			fos.close();
		}
		return file;
	}

	public Workbook convert() {
		if (wb == null) {
			wb = new XSSFWorkbook();
		}
		// Existing rows and cells are reused and overwritten, so a second convert rewrites the
		// same sheet.
		buildBody(wb);
		return wb;
	}

	protected void buildBody(Workbook wb) {
		PivotResult result = getResult();
		Node node = result.getNode();
		Sheet sheet = wb.getSheet("Default");
		if(sheet==null) {
			sheet = wb.createSheet("Default");
		}
		LinkedList<Object> stack = new LinkedList<>();
		buildChildRows(node, result, new RowCounter(), sheet, stack, 0);
	}

	private void buildChildRows(Node node, PivotResult result, RowCounter rowCounter, Sheet sheet, LinkedList<Object> stack, int startColumn) {
		System.out.println(node.getValue()+" "+node.isChildInColumn() +" "+node.isInColumn()+" "+node.getData("carte"));
		// Flattens the children onto one row. For example, stack [North, Shop1] with measures
		// [qty, amount] gives North, Shop1, then each child's value followed by its qty and
		// amount.
		if(node.isChildInColumn()) {
			// On met a plat les childs sur une seule ligne
			short column = 0;
			Row row = sheet.getRow(rowCounter.getCounter());
			if(row ==null) {
				row = sheet.createRow(rowCounter.getCounter());
			}
			// Rappel de la stack
			for (Object o : stack) {
				addCell(row, column, o);
				column++;
			}
			// Les child
			for (Node child : node.childs()) {
				System.out.println("  " +child.getValue());
				addCell(row, column, child.getValue());
				column++;
				for (String measures : result.getMeasures()) {
					addCell(row, column, child.getData(measures));
					column++;
				}
			}
			rowCounter.incrCounter();
		} else if(node.isLeaf()) {
			short column = 0;
			Row row = sheet.getRow(rowCounter.getCounter());
			if(row ==null) {
				row = sheet.createRow(rowCounter.getCounter());
			}
			// Rappel de la stack
			for (Object o : stack) {
				addCell(row, column, o);
				column++;
			}
			// Les data
			for (String measures : result.getMeasures()) {
				addCell(row, column, node.getData(measures));
				column++;
			}
			rowCounter.incrCounter();
		} else {
			for (Node child : node.childs()) {
				// Each child gets its own copy of the stack, so sibling branches do not see each
				// other's values.
				LinkedList<Object> clone = new LinkedList<>(stack);
				clone.add(child.getValue());
				buildChildRows(child, result, rowCounter, sheet, clone, startColumn);
			}
		}

	}

	private void addCell(Row row, short column, Object o) {
		Cell cell = row.getCell(column);
		if (cell == null) {
			cell = row.createCell(column);
		}
		// Null is written as an empty string; any other value is converted with string
		// concatenation.
		if (o == null) {
			cell.setCellValue(wb.getCreationHelper().createRichTextString(""));
		} else {
			cell.setCellValue(wb.getCreationHelper().createRichTextString(o + ""));
		}

	}

	/**
	 * @return the result
	 */
	public PivotResult getResult() {
		return result;
	}

}
