/*
 * Runs table-level commands over JDBC and reads table metadata back into a TableImpl. The DDL
 * paths build an SQLBatch, cast the statement or connection to Dialectable so its dialect can fill
 * the batch, and hand the batch to Tools. Drop and addColumn use their own Statement, closed in
 * finally, while Analyse and Reindex run on the connection.
 */
package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Analyse;
import net.sf.fenrorio.command.Drop;
import net.sf.fenrorio.command.ExtractMetaData;
import net.sf.fenrorio.command.Reindex;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.exceptions.DDLException;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.impl.SchemaImpl;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

class Alteration {
	/**
	 * Any SQLException is wrapped in a DDLException that carries the command, and the statement is
	 * closed either way.
	 */
	protected static void execute(Drop command, Connection cn)
			throws DDLException {
		Statement statement = null;
		try {
			statement = cn.createStatement();
			Alteration.execute(command, statement);
		} catch (SQLException e) {
			throw new DDLException(e, command);
		} finally {
			Tools.closeQuietly(statement);
		}
	}

	/**
	 * The cast requires a Dialectable statement; the command's cascade flag goes to the dialect,
	 * and the batch is logged before it runs.
	 */
	private static void execute(Drop command, Statement statement)
			throws SQLException, DialectException {
		final Table table = command.getTable();
		final SQLBatch batch = new SQLBatch();
		((Dialectable) statement).getDialect().dropTable(table, batch,
				command.isCascade());
		Log.getCurrent().info("Run " + batch);
		Tools.executeAsBatch(statement, batch);
	}

	protected static void execute(Analyse command, Connection cn)
			throws DDLException {
		try {
			final SQLBatch batch = new SQLBatch();
			// Statistics and reindex batches are both flagged with setDisableTransaction(true)
			// before the dialect fills them, then run on the connection rather than on a
			// statement.
			batch.setDisableTransaction(true);
			((Dialectable) cn).getDialect().calculateStatistics(
					command.getTableName(), command.getSchemaName(),
					command.isIndexOrganized(), command.isFull(), batch);
			Tools.execute(cn, batch);
		} catch (SQLException e) {
			throw new DDLException(e, command);
		}
	}

	protected static void execute(Reindex command, Connection cn)
			throws DDLException {
		try {
			final SQLBatch batch = new SQLBatch();
			batch.setDisableTransaction(true);
			((Dialectable) cn).getDialect().reindex(command.getTableName(),
					command.getSchemaName(), batch);
			Tools.execute(cn, batch);
		} catch (SQLException e) {
			throw new DDLException(e, command);
		}
	}

	/**
	 * Unlike the command variants, SQLException and DialectException reach the caller unwrapped.
	 */
	protected static void addColumn(PhysicalColumn column, Connection cn)
			throws SQLException, DialectException {
		Statement statement = null;
		try {
			statement = cn.createStatement();
			Alteration.addColumn(column, statement);
		} finally {
			Tools.closeQuietly(statement);
		}
	}

	private static void addColumn(PhysicalColumn column, Statement statement)
			throws SQLException, DialectException {
		final SQLBatch batch = new SQLBatch();
		((Dialectable) statement).getDialect().addColumn(column, batch);
		Tools.executeAsBatch(statement, batch);
	}

	/**
	 * Extract SQL Meta data
	 */
	protected static TableImpl execute(ExtractMetaData command, Connection cn)
			throws SQLException {
		String table = command.getTableName();
		// Names are upper-cased unless the command opts out, so a table given as orders is looked
		// up as ORDERS; null names stay null.
		if (null != table && !command.isDontForceToUpperCase()) {
			table = command.getTableName().toUpperCase();
		}
		String schemaName = command.getSchemaName();
		if (null != schemaName && !command.isDontForceToUpperCase()) {
			schemaName = schemaName.toUpperCase();
		}
		DatabaseMetaData meta = cn.getMetaData();
		TableImpl tab = new TableImpl(false);
		tab.setRemarksDecoder(command.getRemarksDecoder());
		tab.setName(table);
		// With a null schema name no SchemaImpl is attached, and the table keeps no parent.
		if (null != schemaName) {
			// schema without parent database
			SchemaImpl schema = new SchemaImpl(null);
			schema.setName(schemaName);
			tab.setParent(schema);
		}
		// Table and schema are parsed before columns, indexes and primary keys; index,
		// imported-key and exported-key extraction run only when the command requests them.
		tab.parseTable(meta);
		tab.parseSchema(meta);
		tab.parseColumns(meta, 3);
		if (command.isExtractIndexes()) {
			tab.parseIndexes(meta, 3);
		}
		tab.parsePrimaryKeys(meta, 3);
		if (command.isExtractImportedKeys()) {
			tab.parseImportedKeys(meta);
		}
		if (command.isExtractExportedKeys()) {
			tab.parseExportedKeys(meta);
		}
		return tab;
	}

}
