package net.sf.fenrorio.exceptions;

import java.sql.SQLException;

import com.google.common.html.HtmlEscapers;

import net.sf.elvavex.log.FormatableObject;
import net.sf.fenrorio.command.Command;
import net.sf.fenrorio.data.Result;

/**
 * Issues while inserting data into a table
 * 
 * 
 */
public class InsertException extends CommandException implements FormatableObject {
	/**
	 * The -1 row marks "no specific row"; toString and toHTML skip the row data for it.
	 */
	static final long serialVersionUID = 1L;

	/** Faulty record set */
	private Result result;

	/** Failing Row */
	private int row;

	/** Last data being processed */
	private Object lastData;

	private Object lastColumn;

	public Object getLastColumn() {
		return lastColumn;
	}

	public void setLastColumn(Object lastColumn) {
		this.lastColumn = lastColumn;
	}

	/**
	 * Wraps another exception as a FENRORIOException that could not be properly
	 * identified at runtime
	 * 
	 * @param source
	 */
	public InsertException(Throwable source) {
		// The row is left at its default of 0, but the result is null, so no row data is printed.
		super(source);
	}

	/**
	 * Constructs an OrmException with a custom message that is not caused by
	 * another exception
	 */
	public InsertException(String message, Command command) {
		// Carries no cause, so getCause is null and the error code check is skipped.
		super(message, command);
	}

	/**
	 * Constructor to use when more than one row is involved or the error is
	 * related to a specific row within a batch
	 */
	public InsertException(Throwable source, Command command, String sql, Result data, int row, Object lastData) {
		// A row that is not -1 and a non-null result make toString append that row's data.
		super(source, command, sql);
		setResult(data);
		setRow(row);
		setLastData(lastData);
	}

	public InsertException(Throwable source, Command command, String sql, Result data, int row, Object lastData,
			Object lastColumn) {
		super(source, command, sql);
		setResult(data);
		setRow(row);
		setLastData(lastData);
		setLastColumn(lastColumn);
	}

	/**
	 * Constructor do use when only one row is involved as batch is non existing
	 * or can be skipped
	 */
	public InsertException(Throwable source, Command command, String sql, Result data) {
		// Sets row to -1 explicitly so the data section stays out even though a result is present.
		super(source, command, sql);
		setResult(data);
		setRow(-1);
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result data) {
		this.result = data;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		// Only a SQLException cause has a vendor error code to check.
		if (getCause() instanceof SQLException) {

			int errorCode = ((SQLException)getCause()).getErrorCode();
			// This error code adds the autocommit hint shown in the message.
			if (errorCode == -7008) {
				sb.append("\n\n\n    For some JT400 tables autocommit must be on \n\n\n");
			}
		}
		// Without a result or a real row there is nothing to render, so the base text is returned.
		if (result == null || row == -1) {
			return sb.toString();
		}
		// Building the row text must not throw from inside exception reporting, so any failure is
		// swallowed.
		try {
			sb.append("\nError on column " + lastColumn + " Data:\n");
			sb.append(result.toTEXT(row));
		} catch (Throwable e) {
			// Let's not worry about exceptions while generating the message
			// to display for an exception
		}
		return sb.toString();
	}

	public String toHTML() {
		// Uses the base toString, so the autocommit hint never appears in the HTML form.
		StringBuffer sb = new StringBuffer(super.toString());
		if (result != null && row != -1) {
			try {
				sb.append("\nError on column " + lastColumn + " Data: \n");
				sb.append(result.toHTML(row));
			} catch (Throwable e) {
				// Let's not worry about exceptions while generating the message
				// to display for an exception
			}
		}

		// Unlike toString, the last data is appended even when no row is set, and may print
		// "null".
		sb.append("\n Last data: ");
		sb.append(HtmlEscapers.htmlEscaper().escape(String.valueOf(getLastData())));
		return sb.toString();
	}

	public String toTEXT() {
		return this.toString();
	}

	public Object getLastData() {
		return lastData;
	}

	public void setLastData(Object lastData) {
		this.lastData = lastData;
	}

}
