package net.sf.elvono.crud.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.conversion.ResultToCSV;
import net.sf.fenrorio.conversion.ResultToOldExcel;
import net.sf.fenrorio.conversion.ResultToStreamExcel;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.laf.buildTools.EJBFillerForPdfPTable;

import org.apache.poi.util.IOUtils;

/**
 * Export basic from a collection of entity to an excel file, optionally compressed in a zip file.<br>
 * Exist also in a CSV format<br>
 * Falls back to CSV when the data exceed the size authorized by the excel format
 *
 * @param <TData> extends class
 */
public class ExportExcelOrCSV<TData> {

	/**
	 * The collection used to create the new excel file
	 */
	private Collection<TData> allData;

	/**
	 * Flag used to force CSV format instead of excel, has to be called <b>before</b> exportExcelOrCSV
	 */
	private boolean forceCSV;

	/**
	 * Flag used to export the label instead of the column name, has to be called <b>before</b> exportExcelOrCSV
	 */
	private boolean useLabel;

	/**
	 * Flag used to force Excel 2007 format which allow you to put more data in the exported sheet, has to be called <b>before</b> exportExcelOrCSV
	 * <br>
	 * By default, the class use the older excel 2003 format (xls)
	 */
	private boolean useExcel2007;

	/**
	 * Basic constructor, directly fill the collection
	 * @param allData
	 */
	public ExportExcelOrCSV(Collection<TData> allData) {
		super();
		this.allData = allData;
	}

	/**
	 * Getter of the data list this class will export into an Excel file
	 * @return list of data
	 */
	protected Collection<TData> getAllData() {
		return this.allData;
	}

	protected void setAllData(Collection<TData> allData) {
		this.allData = allData;
	}

	/**
	 * Used to find out if the flag to force CSV format is enabled
	 * @return the forceCSV
	 */
	public boolean isForceCSV() {
		return this.forceCSV;
	}

	/**
	 * Flag to enable CSV format instead of excel
	 * @param forceCSV the forceCSV to set
	 */
	public void setForceCSV(boolean forceCSV) {
		this.forceCSV = forceCSV;
	}

	/**
	 * Used to find out if the flag to export the label instead of the column name is enabled
	 * @return the useLabel
	 */
	public boolean isUseLabel() {
		return this.useLabel;
	}

	/**
	 * Function to export the label instead of the column name
	 * @param useLabel the useLabel to set
	 */
	public void setUseLabel(boolean useLabel) {
		this.useLabel = useLabel;
	}

	/**
	 * Used to find out if the flag to use Excel 2007 format is enabled or not
	 * @return the useExcel2007
	 */
	public boolean isUseExcel2007() {
		return this.useExcel2007;
	}

	/**
	 * Flag to enable or disable Excel 2007 instead of 2003
	 * <br>
	 * By default, the class use the xls (2003) format, add the flag before calling the export function if the export exceed the number of line which can be read by the old excel format
	 * @param useExcel2007 the useExcel2007 to set
	 */
	public void setUseExcel2007(boolean useExcel2007) {
		this.useExcel2007 = useExcel2007;
	}

	/**
	 * Function to export into an Excel or CSV File the collection allData using the filename fileName, without a designated local directory<br>
	 * fileName will end with the extension .xls, .xlsx or .csv if CSV file format has been selected<br>
	 * Specify in the second parameter the names of the columns you want to ignore
	 *
	 * @param fileName The name of the file to use.  The file extension will be applied based on content.
	 * @param ignoredColumn The columns to be ignored during data export.
	 * @return the created Excel or CSV file (or null if no data to export)
	 * @throws Exception
	 */
	public File exportExcelOrCSV(String fileName, String... ignoredColumn) throws Exception {
		return this.exportExcelOrCSV(fileName, null, false, ignoredColumn);
	}

	/**
	 * Function to export into an Excel or CSV File the collection allData using the filename fileName, without a designated local directory<br>
	 * fileName will end with the extension .xls, .xlsx or .csv if CSV file format has been selected<br>
	 * Specify in the third parameter the names of the columns you want to ignore<br>
	 * The encoding of the file (CSV) must be specified
	 *
	 * @param fileName The name of the file to use.  The file extension will be applied based on content.
	 * @param encoding The encoding of the CSV file.
	 * @param ignoredColumn The columns to be ignored during data export.
	 * @return the created Excel or CSV file (or null if no data to export)
	 * @throws Exception
	 */
	public File exportExcelOrCSVWithEncoding(String fileName, String encoding, String... ignoredColumn) throws Exception {
			return this.exportExcelOrCSV(fileName, null, encoding, false, ignoredColumn);
	}

	/**
	 * Function to export into an Excel or CSV File the collection allData using the filename fileName, using localDirectory as the directory in which the excel file will be put<br>
	 * fileName will end with the extension .xls, .xlsx or .csv if CSV file format has been selected
	 *
	 * @param fileName The name of the file to use.  The file extension will be applied based on content.
	 * @param localDirectory The directory to create the file in
	 * @return the created Excel or CSV file (or null if no data to export)
	 * @throws Exception
	 */
	public File exportExcelInLocalDirectory(String fileName, String localDirectory) throws Exception {
		return this.exportExcelOrCSV(fileName, localDirectory, false);
	}

	/**
	 * Function to export into an Excel or CSV File the collection allData using the filename fileName, with the option to use
	 * a designated local directory<br>
	 * fileName will end with the extension .xls, .xlsx, .zip if the file has been compressed or .csv if CSV file format has been selected<br>
	 * Specify in the last parameter the names of the columns you want to ignore
	 *
	 * @param fileName The name of the file to use.  The file extension will be applied based on content.
	 * @param localDirectory A directory to create a local file instead of atempary file.  Will be NULL if creating a temporary file.
	 * @param zipFile true if the exported file need to be zip
	 * @param ignoredColumn The columns to be ignored during data export.
	 * @return the created Excel or CSV file (or null if no data to export)
	 * @throws Exception
	 */
	public File exportExcelOrCSV(String fileName, String localDirectory, boolean zipFile, String... ignoredColumn) throws Exception {
		if (ObjectUtils.isNullOrEmpty(this.getAllData())) {
			return null;
		}

		// A null or empty directory means the file is not local.
		boolean isLocal = !ObjectUtils.isNullOrEmpty(localDirectory);
		if (isLocal) {
			// Make sure the directory ends with a separator
			if (!localDirectory.endsWith("/")) {
				localDirectory += "/";
			}

			// If the file will NOT be zip, then the directory gets its location now.
			if (!zipFile) {
				fileName = localDirectory + fileName;
			}
		}

		Log.getCurrent().info("Export vers excel du fichier : " + fileName);
		Result r = this.getResultFromCollection(ignoredColumn);
		File file = ExportExcelOrCSV.createFileFromResult(fileName, zipFile, isLocal, r, this.isForceCSV(), this.isUseExcel2007());

		// The zip is named from the base fileName. For example, fileName "report" with directory
		// "/out" gives "/out/report.zip", which holds the entry "report.xls" (or another
		// extension, depending on format).
		return zipFile ? this.zipFile((isLocal ? localDirectory : "") + fileName, file, isLocal) : file;
	}
	
	/**
	 * Function to export into an Excel or CSV File the collection allData using the filename fileName, with the option to use
	 * a designated local directory<br>
	 * fileName will end with the extension .xls, .xlsx, .zip if the file has been compressed or .csv if CSV file format has been selected<br>
	 * Specify in the last parameter the names of the columns you want to ignore<br>
	 * The encoding of the file (CSV) must be specified
	 *
	 * @param fileName The name of the file to use.  The file extension will be applied based on content.
	 * @param localDirectory A directory to create a local file instead of atempary file.  Will be NULL if creating a temporary file.
	 * @param encoding The encoding of the CSV file.
	 * @param zipFile true if the exported file need to be zip
	 * @param ignoredColumn The columns to be ignored during data export.
	 * @return the created Excel or CSV file (or null if no data to export)
	 * @throws Exception
	 */
	public File exportExcelOrCSV(String fileName, String localDirectory, String encoding, boolean zipFile, String... ignoredColumn) throws Exception {
		if (ObjectUtils.isNullOrEmpty(this.getAllData())) {
			return null;
		}

		// Same flow as the overload above, except that the CSV encoding is passed through instead
		// of the CP1252 default.
		boolean isLocal = !ObjectUtils.isNullOrEmpty(localDirectory);
		if (isLocal) {
			// Make sure the directory ends with a separator
			if (!localDirectory.endsWith("/")) {
				localDirectory += "/";
			}

			// If the file will NOT be zip, then the directory gets its location now.
			if (!zipFile) {
				fileName = localDirectory + fileName;
			}
		}

		Log.getCurrent().info("Export vers excel du fichier : " + fileName);
		Result r = this.getResultFromCollection(ignoredColumn);
		File file = ExportExcelOrCSV.createFileFromResult(fileName, zipFile, isLocal, r, this.isForceCSV(), this.isUseExcel2007(), encoding);

		return zipFile ? this.zipFile((isLocal ? localDirectory : "") + fileName, file, isLocal) : file;
	}

	/**
	 * Function to create a Result from a collection (useful in case of miltiSheetExport)
	 * @param ignoredColumn The columns to be ignored during data export.
	 * @return a result with the list of data and, if the labels are used, without the ignored columns
	 */
	public Result getResultFromCollection(String... ignoredColumn) throws Exception {
		// The column model comes from the first element's runtime class. The collection must be
		// non-empty, and every element is read as that class.
		Class<TData> dataClass = (Class<TData>) this.getAllData().iterator().next().getClass();
		EJBFillerForPdfPTable filler = EJBFillerForPdfPTable.getInstance();
		Result r = null;
		// Ignored columns are applied only when labels are used. Otherwise every column is
		// exported.
		if (this.isUseLabel()) {
			r = filler.buildResultFromCollection(this.getAllData(), dataClass, ignoredColumn);
		} else {
			r = filler.buildResultFromCollection(this.getAllData(), dataClass);
		}
		return r;
	}

	/**
	 * Method to create a file from a result and return the file created
	 * <br>
	 * The function will export the file using CP1252 (Western Europe coding) if CSV file format has been selected
	 *
	 * @param fileName filename to use
	 * @param zipFile if the file is zip or not
	 * @param isLocal if the file is locally or not
	 * @param r result to use
	 * @param forceCSV if the data need to be exported in CSV format
	 * @return The created report
	 * @throws IOException
	 */
	public static File createFileFromResult(String fileName, boolean zipFile, boolean isLocal, Result r, boolean forceCSV) throws IOException {
		return ExportExcelOrCSV.createFileFromResult(fileName, zipFile, isLocal, r, forceCSV, false);
	}

	/**
	 * Method to create a file from a result and return the file created
	 * <br>
	 * The function will export the file using the encoding, by default enter CP1252 (Windows-1252) (Western Europe coding) if CSV file format has been selected
	 *
	 * @param fileName filename to use
	 * @param zipFile if the file is zip or not
	 * @param isLocal if the file is locally or not
	 * @param r result to use
	 * @param forceCSV if the data need to be exported in CSV format
	 * @param encoding to use CSV File
	 * @return The created report
	 * @throws IOException
	 */
	public static File createFileFromResult(String fileName, boolean zipFile, boolean isLocal, Result r, boolean forceCSV, String encoding) throws IOException {
		return ExportExcelOrCSV.createFileFromResult(fileName, zipFile, isLocal, r, forceCSV, false, encoding);
	}

	public static File createFileFromResult(String fileName, boolean zipFile, boolean isLocal, Result r, boolean forceCSV, boolean isUseExcel2007) throws IOException {
		// CSV encoding defaults to CP1252 when none is given.
		return ExportExcelOrCSV.createFileFromResult(fileName, zipFile, isLocal, r, forceCSV, isUseExcel2007, "CP1252");
	}

	/**
	 * Method to create a file from a result and return the file created
	 * <br>
	 * The function will export the file using the encoding, by default enter CP1252 (Windows-1252) (Western Europe coding) if CSV file format has been selected
	 * @param fileName filename to use
	 * @param zipFile if the file is zip or not
	 * @param isLocal if the file is locally or not
	 * @param r result to use
	 * @param forceCSV if the data need to be exported in CSV format
	 * @param isUseExcel2007 if the file need to be exported in Excel 2007 format (xlsx)
	 * @param encoding to use CSV File
	 * @return The created report
	 * @throws IOException
	 */
	public static File createFileFromResult(String fileName, boolean zipFile, boolean isLocal, Result r, boolean forceCSV, boolean isUseExcel2007, String encoding) throws IOException {
		int maxSize = r.getRowCount();
		File file;

		// Remarks are written only when the first column carries remarks.
		boolean displayRemarks = !ObjectUtils.isNullOrEmpty(r.getColumns()) && null != r.getColumn(0) && !ObjectUtils.isNullOrEmpty(r.getColumn(0).getRemarks());
		// Excel is used unless CSV is forced or the row count exceeds the size limit. Without the
		// 2007 flag, ResultToOldExcel.SIZE_MAX caps the row count. Anything that fails this test
		// becomes a CSV file.
		if ((!forceCSV && ((isUseExcel2007 && maxSize <= ResultToStreamExcel.SIZE_MAX) || maxSize <= ResultToOldExcel.SIZE_MAX))) {
			if (isUseExcel2007) {
				file = new ResultToStreamExcel(r, displayRemarks).write(fileName + ".xlsx");
			} else {
				file = new ResultToOldExcel(r, displayRemarks).write(fileName + ".xls");
			}
			// Temporary output, or an inner file that is about to be zipped, is removed on JVM
			// exit. The zip or the local file is what the caller keeps.
			if (!isLocal || zipFile) {
				file.deleteOnExit();
			}
		} else {
			if (isLocal) {
				file = new ResultToCSV(r).withEncoding(encoding).toFile(fileName + ".csv");
				if (zipFile) {
					file.deleteOnExit();
				}
			} else {
				// A non-local CSV file goes into java.io.tmpdir.
				file = new ResultToCSV(r).withEncoding(encoding).toFile(ExportExcelOrCSV.doTmpFileName(fileName + ".csv"));
				file.deleteOnExit();
			}
		}

		return file;
	}

	/**
	 * Creates a temporary file name.
	 *
	 * @param filename the file to be temporary associated to
	 * @return the path of the file in the temporary directory
	 */
	private static String doTmpFileName(String filename) {
		String tmpdir = System.getProperty("java.io.tmpdir");
		// Only "/" is checked as the trailing separator.
		if (!tmpdir.endsWith("/")) {
			tmpdir += "/";
		}
		return tmpdir + filename;
	}

	/**
	 * Method to create a file from a result and return the file created
	 *
	 * @param fileName filename to use
	 * @param zipFile if the file is zip or not
	 * @param isLocal if the file is locally or not
	 * @param resultBySheetName results to use, by sheet name
	 * @param forceOldExcel if the file need to be exported in excel 2003
	 * @return The created report
	 * @throws IOException
	 */
	public static File createFileFromMultipleResult(String fileName, boolean zipFile, boolean isLocal, Map<String, Result> resultBySheetName, boolean forceOldExcel) throws IOException {
		// The format is chosen from the largest sheet, so one large sheet makes the whole workbook
		// xlsx.
		int maxSize = ExportExcelOrCSV.getMaxSizeFromAllResult(resultBySheetName);
		File file;

		// Remarks are shown for every sheet as soon as any column of any sheet carries remarks.
		boolean displayRemarks = resultBySheetName.values().stream().map(Result::getColumns).flatMap(Collection::stream).anyMatch(col -> !ObjectUtils.isNullOrEmpty(col.getRemarks()));
		// Old Excel is used only when it is requested and the largest sheet is strictly below its
		// size limit. In every other case the output is xlsx.
		boolean useOldExcel = forceOldExcel && maxSize < ResultToOldExcel.SIZE_MAX;
		if (useOldExcel) {
			// Each result is paired with its sheet name by position. This relies on values() and
			// keySet() of the same map iterating in the same order, which also sets the sheet
			// order.
			ResultToOldExcel old = new ResultToOldExcel(new ArrayList<>(resultBySheetName.values()), new ArrayList<>(resultBySheetName.keySet()));
			old.setDisplayColumnRemarks(displayRemarks);
			file = old.write(fileName + ".xls");
		} else {
			ResultToStreamExcel streamExl = new ResultToStreamExcel(new ArrayList<>(resultBySheetName.values()), new ArrayList<>(resultBySheetName.keySet()));
			streamExl.setDisplayColumnRemarks(displayRemarks);
			file = streamExl.write(fileName + ".xlsx");
		}
		if (!isLocal || zipFile) {
			file.deleteOnExit();
		}

		return file;
	}

	/**
	 * Returns 0 for an empty map.
	 */
	private static int getMaxSizeFromAllResult(Map<String, Result> resultBySheetName) {
		int maxSize = 0;
		for (Result res : resultBySheetName.values()) {
			if (maxSize <= res.getRowCount()) {
				maxSize = res.getRowCount();
			}
		}
		return maxSize;
	}

	/**
	 * Compresses the given file into the zip file fileName.zip
	 *
	 * @param fileName : name of the zip file, without extension
	 * @param filetoZip : file to zip
	 * @param isLocal : is the file local or not
	 * @return <b>fileToReturn</b>: file created to return
	 * @throws IOException
	 */
	private File zipFile(String fileName, File filetoZip, boolean isLocal) throws IOException {

		byte[] fileBytes;
        // The whole file is read into memory, and the zip is then built in memory.
        try (FileInputStream stream = new FileInputStream(filetoZip)) {
			// Read the file content.
			fileBytes = IOUtils.toByteArray(stream);
		}

		byte[] data;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			try (ZipOutputStream zos = new ZipOutputStream(baos)) {
				zos.setLevel(Deflater.BEST_COMPRESSION);
				ZipEntry fileEntry = new ZipEntry(filetoZip.getName());
				zos.putNextEntry(fileEntry);
				zos.write(fileBytes);
				zos.closeEntry();
				// Closing before toByteArray writes the zip's trailing directory into baos.
				// Without it, the bytes read out would not form a complete archive. The later
				// close from try-with-resources has no further effect.
				zos.close();
				data = baos.toByteArray();
			}
		}

		// The zip is kept only for local exports. Otherwise it is deleted on JVM exit, like the
		// file it contains.
		File fileToReturn = new File(fileName + ".zip");
		if (!isLocal) {
			fileToReturn.deleteOnExit();
		}

        try (FileOutputStream fos = new FileOutputStream(fileToReturn)) {
            fos.write(data);
		}

		return fileToReturn;

	}
}
