/*
 * Serializes a Result as delimited text. Fluent with* methods set headers, separator, encoding,
 * BOM, quote handling and the row range, and every output form (String, stream, bytes, file, temp
 * file) goes through toCSV(Appendable). That method writes an optional BOM and a header line, then
 * one line per row with CRLF before each, and a final CRLF. Result.Options control the last
 * separator, the decimal mark, money conversion and whether labels are used as titles.
 */
package net.sf.fenrorio.conversion;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Objects;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.Money;
import net.sf.fenrorio.data.Result;

public class ResultToCSV {
	private final Result result;
	private boolean showHeaders = true;
	private String separator = ";";
	/**
	 * Replaced as a whole by withOptions.
	 */
	private EnumSet<Result.Options> options = EnumSet.noneOf(Result.Options.class);
	private boolean progressOnSysout = false;
	private String encoding = "UTF-8";
	private boolean writeBOM = true;
	private boolean removeDoubleQuotes = true;
	/**
	 * rowStart is the first row written, 0-based; rowLimit 0 means no limit.
	 */
	private int rowStart = 0;
	private int rowLimit = 0;

	public ResultToCSV(Result result) {
		this.result = Objects.requireNonNull(result);
	}

	public ResultToCSV withShowHeaders(boolean showHeaders) {
		this.showHeaders = showHeaders;
		return this;
	}

	public ResultToCSV noHeaders() {
		withShowHeaders(false);
		return this;
	}

	public ResultToCSV withSeparator(String separator) {
		this.separator = separator;
		return this;
	}

	/**
	 * Replaces any earlier options rather than adding to them.
	 */
	public ResultToCSV withOptions(Result.Options... options) {
		this.options = EnumSet.noneOf(Result.Options.class);
		for (Result.Options option : options) {
			this.options.add(option);
		}

		return this;
	}

	public ResultToCSV withProgressOnSysout(boolean progressOnSysout) {
		this.progressOnSysout = progressOnSysout;
		return this;
	}

	public ResultToCSV withEncoding(String encoding) {
		this.encoding = Objects.requireNonNull(encoding);
		return this;
	}

	public ResultToCSV encodingCp1252() {
		withEncoding("Cp1252");
		return this;
	}

	public ResultToCSV withWriteBOM(boolean writeBOM) {
		this.writeBOM = writeBOM;
		return this;
	}

	public ResultToCSV noBOM() {
		withWriteBOM(false);
		return this;
	}

	public ResultToCSV withBOMAndHeaders(boolean bomAndHeaders) {
		withShowHeaders(bomAndHeaders);
		withWriteBOM(bomAndHeaders);
		return this;
	}
	
	public ResultToCSV withRowStart(int rowStart) {
		this.rowStart = rowStart;
		return this;
	}

	public ResultToCSV withRowLimit(int rowLimit) {
		this.rowLimit = rowLimit;
		return this;
	}

	public ResultToCSV withRemoveDoubleQuotes(boolean removeDoubleQuotes) {
		this.removeDoubleQuotes = removeDoubleQuotes;
		return this;
	}

	public String toCSV() {
		StringBuilder buf = new StringBuilder();
		// A StringBuilder never throws IOException, so the catch is never reached.
		try {
			toCSV(buf);
		} catch (IOException e) {
			// Cannot happen
		}
		return buf.toString();
	}

	public void toCSV(Appendable buf) throws IOException {
		EnumSet<Result.Options> set = options;

		// The BOM is written only for the exact encoding name UTF-8. It is skipped with Cp1252 or
		// any other name, or when NO_BOM is set.
		if (writeBOM && "UTF-8".equals(encoding) && !options.contains(Result.Options.NO_BOM)) {
			buf.append('\ufeff');
		}
		// Separator occurrences inside names and values become a space, or a semicolon when the
		// separator itself is a space, so a field never splits.
		String replacement = " ";
		if (separator.equalsIgnoreCase(" ")) {
			replacement = ";";
		}
		int columnCount = result.getColumnCount();
		if (showHeaders) {

			for (int i = 0; i < columnCount; i++) {
				String columnName;
				if (options.contains(Result.Options.USE_LABEL_FORTITLE)) {
					columnName = result.getColumnLabel(i).replace(separator, replacement);
				} else {
					columnName = result.getColumnName(i).replace(separator, replacement);
				}
				buf.append(columnName);
				// A separator follows every column, including the last, unless
				// WITHOUT_LAST_SEPARATOR is set: three columns give a;b;c; or, with the option,
				// a;b;c.
				if ((i < (columnCount - 1)) || !set.contains(Result.Options.WITHOUT_LAST_SEPARATOR)) {
					buf.append(separator);
				}
			}
		}
		int rowCount = result.getRowCount();
		// rowLimit is an exclusive end index, not a count: rowStart 10 with rowLimit 20 writes
		// rows 10 to 19. It is capped by the result's row count.
		if (rowLimit > 0) {
			rowCount = Math.min(rowLimit, rowCount);
		}

		for (int r = rowStart; r < rowCount; r++) {
			// CRLF is written before each row, so the header line needs none of its own. Without
			// headers, the first written row starts the text directly.
			if (r != rowStart || showHeaders) {
				buf.append("\r\n");
			}
			for (int i = 0; i < columnCount; i++) {
				Object value = result.get(r, i);
				if (value instanceof String) {
					// Line breaks inside text become spaces, so each record stays on one line.
					value = value.toString().replace('\r', ' ').replace('\n', ' ');
					if (removeDoubleQuotes) {
						value = value.toString().replace('"', ' ');
					}
				}
				if (value instanceof BigDecimal) {
					// The decimal mark is a comma by default, so 12.50 is written as 12,50.
					if (!set.contains(Result.Options.USEDOT_FORDECIMAL)) {
						value = value.toString().replace('.', ',');
					}
				}
				if (set.contains(Result.Options.CONVERT_MONEY_TO_DECIMAL)) {
					if (value instanceof Money) {
						try {
							if (!set.contains(Result.Options.USEDOT_FORDECIMAL)) {
								value = ((Money) value).toBigDecimal().toString().replace('.', ',');
							} else {
								value = ((Money) value).toBigDecimal().toString();
							}
						} catch (NullPointerException e) {
							Log.getCurrent().error("Error on row " + r + " column " + i + " " + result.getColumnName(i) + " \n" + result.toTEXT(r), e);
							throw e;
						}
					}
				}
				// Null gives an empty field.
				if (value != null) {
					buf.append(String.valueOf(value).replace(separator, replacement));
				}
				if ((i < (columnCount - 1)) || !set.contains(Result.Options.WITHOUT_LAST_SEPARATOR)) {
					buf.append(separator);
				}
			}
			if (progressOnSysout) {
				// At every 10000th row index, starting with row 0, a flushable target is flushed
				// and a dot is printed.
				if ((r % 10000) == 0) {
					if (buf instanceof Flushable) {
						((Flushable) buf).flush();
					}

					System.out.print(".");
				}
			}
		}
		// Final line break, written even when no rows were output.
		buf.append("\r\n");
		if (progressOnSysout) {
			if (buf instanceof Flushable) {
				((Flushable) buf).flush();
			}
			System.out.print(".");
		}
	}

	public void toCSV(OutputStream out) throws IOException {
		// The writer is flushed but not closed, so the caller's stream stays open.
		Writer writer = new BufferedWriter(new OutputStreamWriter(out, encoding));
		try {
			toCSV(writer);
		} finally {
			writer.flush();
		}
	}

	public byte[] toBytes() {
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			toCSV(out);
			return out.toByteArray();
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}

	}

	public File toFile(String filename) throws IOException {
		File file = new File(filename);
		toFile(file);
		return file;
	}

	public File toFile(File file) throws IOException {
		// PrintWriter encodes with the chosen charset, and the file is closed after writing.
		try (PrintWriter writer = new PrintWriter(file, encoding)) {
			toCSV(writer);
		}
		return file;
	}

	public File toTempFile(String prefix, String suffix) throws IOException {
		File file = File.createTempFile(prefix, suffix);
		// The file is removed when the JVM exits normally.
		file.deleteOnExit();
		toFile(file);
		return file;
	}
}
