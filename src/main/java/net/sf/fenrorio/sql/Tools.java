/*
 * Runs the SQL text of SQLBatchElements over JDBC in one of three ways: as one Statement batch,
 * one by one on a given Statement, or per element on a Connection. On the Connection path,
 * elements with values, or batches that ask for it, go through a PreparedStatement and the rest
 * through a plain Statement. The batch path and the Connection path record each update count on
 * its element. Also counts a table's rows and closes JDBC objects while swallowing errors.
 */
package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.batches.SQLBatchElement;
import net.sf.fenrorio.tables.Table;

public class Tools {

	/**
	 * Elements are checked while being queued, so one with values stops the call before
	 * executeBatch runs any of them.
	 */
	public static void executeAsBatch(Statement statement, SQLBatch batch) throws SQLException {
		for (SQLBatchElement element : batch.getAll()) {
			if (element.hasParameters()) {
				throw new RuntimeException("Need prepared statement");
			}
			statement.addBatch(element.getSql());
		}

		int[] updates = statement.executeBatch();

		// Counts are matched to elements by position; elements past the end of the returned array
		// keep their earlier count.
		int i = 0;
		for (SQLBatchElement element : batch.getAll()) {
			if (null != updates && i < updates.length) {
				element.setUpdateCount(updates[i]);
			}
			i++;
		}
	}

	private static String getLogQuery(String query) {
		return query;
	}

	/**
	 * Runs elements one at a time with executeUpdate and records no counts; an element with values
	 * throws after the earlier ones have already run.
	 */
	public static void executeAsElement(Statement statement, SQLBatch batch) throws SQLException {
		for (SQLBatchElement element : batch.getAll()) {
			if (element.hasParameters()) {
				throw new RuntimeException("Need prepared statement");
			}

			String query = element.getSql();

			if (FenrorioLogger.isDebugSQL()) {
				Log.getCurrent().infoO("Run {0} ...", getLogQuery(query));
			}
			statement.executeUpdate(query);
		}
	}

	public static void executeAsElement(Connection connection, SQLBatch batch) throws SQLException {
		boolean useOnlyPreparedStatement = batch.isUseOnlyPreparedStatement();
		for (SQLBatchElement element : batch.getAll()) {

			execute(connection, useOnlyPreparedStatement, element);
		}
	}

	/**
	 * Wraps the text and values into one element and returns its count, which under JDBC is -1
	 * when the statement produced a result set.
	 */
	public static int execute(Connection connection, String sql, Object... parameters) throws SQLException {
		SQLBatchElement element = new SQLBatchElement(sql, parameters);
		execute(connection, element);
		return element.getUpdateCount();
	}

	public static void execute(Connection connection, SQLBatchElement element) throws SQLException {
		execute(connection, false, element);
	}

	/**
	 * Always passes false, so unlike executeAsElement(Connection, SQLBatch) the batch's
	 * prepared-statement flag is not consulted here.
	 */
	public static void execute(Connection connection, SQLBatch batch) throws SQLException {
		for (SQLBatchElement e : batch) {
			execute(connection, false, e);
		}
	}

	private static void execute(Connection connection, boolean useOnlyPreparedStatement, SQLBatchElement element) throws SQLException {
		if (useOnlyPreparedStatement || element.hasParameters()) {
			executeAsPreparedStatement(connection, element);
		} else {
			executeAsStatement(connection, element);
		}
	}

	public static void executeAsBatch(Connection connection, SQLBatch batch) throws SQLException {
		try (Statement s = connection.createStatement()) {
			executeAsBatch(s, batch);
		}
	}

	private static void executeAsPreparedStatement(Connection connection, SQLBatchElement element) throws SQLException {
		String query = element.getSql();

		if (FenrorioLogger.isDebugSQL()) {
			Log.getCurrent().infoO("Run PS: {0} ...", getLogQuery(query));
		}

		try (PreparedStatement statement = connection.prepareStatement(element.getSql())) {
			// Values bind to parameters 1, 2, ... in list order, with Types.VARCHAR handed to
			// fillStatement as the type.
			int i = 1;
			for (Object contents : element.getValues()) {
				Requetor.fillStatement(statement, i, contents, Types.VARCHAR);
				i++;
			}
			statement.execute();
			element.setUpdateCount(statement.getUpdateCount());
		}
	}

	private static void executeAsStatement(Connection connection, SQLBatchElement element) throws SQLException {
		String query = element.getSql();

		if (FenrorioLogger.isDebugSQL()) {
			Log.getCurrent().infoO("Run S: {0} ...", getLogQuery(query));
		}

		try (Statement statement = connection.createStatement()) {
			statement.execute(element.getSql());
			element.setUpdateCount(statement.getUpdateCount());
		}
	}

	public static void executeAsElementAbortIfTableExists(Statement statement, SQLBatch batch) throws SQLException {
		for (SQLBatchElement element : batch.getAll()) {
			if (element.hasParameters()) {
				throw new RuntimeException("Need prepared statement");
			}

			String query = element.getSql();

			if (FenrorioLogger.isDebugSQL()) {
				Log.getCurrent().infoO("Run {0} ...", getLogQuery(query));
			}
			// A failing element is printed and skipped, so the later elements still run.
			try {
				statement.executeUpdate(query);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getRowCount(Connection cn, Table table) throws SQLException {

		String sql = " SELECT count(*) as cpt FROM " + table.getName();

		// Returns cpt from the first row, or 0 when the query yields no row.
		try (Statement statement = cn.createStatement()) {
			try (ResultSet rs = statement.executeQuery(sql)) {
				while (rs.next()) {
					return rs.getInt("cpt");
				}
			}
		}
		return 0;
	}

	
	/**
	 * A null connection is ignored and any close error is swallowed.
	 */
	public static void closeQuietly(Connection conn) {
		try {
			if (null != conn) {
				conn.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Quietly closes a {@code Statement} without throwing an exception.
	 * 
	 * @param stmt
	 *            the Statement to close
	 */
	public static void closeQuietly(Statement stmt) {
		try {
			if (null != stmt) {
				stmt.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Quietly closes a {@code ResultSet} without throwing an exception.
	 * 
	 * @param rs
	 *            the ResultSet to close
	 */
	public static void closeQuietly(ResultSet rs) {
		try {
			if (null != rs) {
				rs.close();
			}
		} catch (Exception ex) {
		}
	}

}
