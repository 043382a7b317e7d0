/*
 * Merges rows from one set of table columns into another over a JDBC connection. The column-pair
 * entry point splits paired columns into key and value lists, using the source column's
 * primary-key flag. The list-based merge then runs four steps in a fixed order: a dialect-built
 * UPDATE of value columns on rows whose keys match, a dialect-built removal batch over the key
 * pairs, a row count of the source table, and a copy of all paired columns. Each created Statement
 * is cast to Dialectable to reach the dialect that writes the SQL. Source and target collections
 * pair by position and must match by column name.
 */
package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.operations.Add;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

public class ETL
{
	public static enum ProcessType {
		/**
		 * Add a line only.
		 */
		INSERT_ONLY,
		INSERT_OR_ADD,
		INSERT_OR_UPDATE,
		/**
		 * Check annotation of columns
		 */
		USE_ANNOTATIONS,
		/**
		 * Do nothing
		 */
		DO_NOTHING
	}
	/**
	 * Chooses how each non-excluded value column is assigned in the UPDATE: UPDATE_VALUE sets
	 * target to source, ADD_VALUE sets target to target plus source.
	 */
	public static enum Operation {
		UPDATE_VALUE,
		ADD_VALUE
	}
	
	/**
	 * Lets the dialect fill a batch from the key pairs, then runs it through Tools.executeAsBatch.
	 * The close in finally swallows every exception, including the NullPointerException raised
	 * when createStatement itself failed.
	 */
	private static void removeExisting(Collection source, Collection dest, Connection connection)	throws SQLException
	{
		Statement statement = null;
		try
		{
			statement = connection.createStatement();

			SQLBatch batch = new SQLBatch();
			((Dialectable) statement).getDialect().buildRemoveExisting(source, dest, batch);
			Tools.executeAsBatch(statement, batch);
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (Exception ignored)
			{

			}
		}
	}
	
	/**
	 * Runs the single statement built by the dialect's buildCopyContents and prints the
	 * affected-row count to standard output. On success the statement is closed and nulled inside
	 * try, so finally closes it only when an exception left it open; an error from that close
	 * propagates.
	 */
	public static void copyData(Collection source, Collection dest, Connection connection) throws SQLException
	{
		Statement statement=null;
		try
		{
			statement = connection.createStatement();

			String sql = ((Dialectable) statement).getDialect().buildCopyContents(source, dest);
			int add = statement.executeUpdate(sql);
			System.out.println(" Added : " + add);
			statement.close();
			statement = null;
		}
		finally
		{
			if (statement != null)
				statement.close();
		}
	}
	
	
	/**
	 * Walks source and target in lockstep, so the target needs at least as many elements as the
	 * source or next() throws NoSuchElementException; extra target elements are ignored. Source
	 * elements must be PhysicalColumn. Example: source (id primary key, qty) with target (id, qty)
	 * gives keys [id]/[id] and values [qty]/[qty].
	 */
	public static int mergeExisting(Collection source, Collection toBeUpdated, Set<Column> columnsNotToBeUpdated, Connection connection, Operation operation) throws SQLException
	{
		List<Column> sourceKeys = new ArrayList<Column>();
		List<Column> updatedKeys = new ArrayList<Column>();
		List<Column> sourceValues = new ArrayList<Column>();
		List<Column> updatedValues = new ArrayList<Column>();
		Iterator sourceIt = source.iterator();
		Iterator updatedIt = toBeUpdated.iterator();
		while (sourceIt.hasNext())
		{
			PhysicalColumn sourceColumn = (PhysicalColumn) sourceIt.next();
			Column updatedColumn = (Column) updatedIt.next();
			if (sourceColumn.isPrimaryKey())
			{
				sourceKeys.add(sourceColumn);
				updatedKeys.add(updatedColumn);
			}
			else
			{
				sourceValues.add(sourceColumn);
				updatedValues.add(updatedColumn);
			}

			// Only getName is compared, so columns of different tables pair whenever their names
			// match; a mismatch throws before any SQL runs.
			if (!sourceColumn.getName().equals(updatedColumn.getName()))
				throw new RuntimeException(sourceColumn.getFullName() + " not the same as " + updatedColumn.getFullName());
		}

		return mergeExisting(sourceKeys, updatedKeys, sourceValues, updatedValues, columnsNotToBeUpdated, connection, operation);
	}
	
	/**
	 * The returned count is the source table's row count read after the removal step and before
	 * the copy, not the number of rows copied.
	 */
	public static int mergeExisting(Collection<Column> sourceKeys, Collection<Column> updatedKeys, List<Column> sourceValues, List<Column> updatedValues, Set<Column> columnsNotToBeUpdated, Connection connection, Operation operation) throws SQLException
	{
		Log.getCurrent().info("Update existing...");
		updateExisting(sourceKeys, updatedKeys, sourceValues, updatedValues, columnsNotToBeUpdated, connection, operation);

		Log.getCurrent().info("Remove existing...");
		removeExisting(sourceKeys, updatedKeys, connection);
		
		// sourceKeys must be non-empty here, or next() throws NoSuchElementException.
		Table sourceTable = sourceKeys.iterator().next().getTable();
		int rowsAddedCount = Tools.getRowCount(connection, sourceTable);
		
		Log.getCurrent().info("Add new...");
		// Add a new
		List<Column> source = new ArrayList<Column>();
		// Keys then values on both sides keep position i of source paired with position i of
		// toBeUpdated for copyData.
		source.addAll(sourceKeys);
		source.addAll(sourceValues);

		List<Column> toBeUpdated = new ArrayList<Column>();
		toBeUpdated.addAll(updatedKeys);
		toBeUpdated.addAll(updatedValues);

		copyData(source, toBeUpdated, connection);
		
		return rowsAddedCount;
	}
	
	/**
	 * A null exclusion set is treated as empty. When the builder returns null because no column is
	 * left to set, no statement is executed.
	 */
	private static void updateExisting(Collection sourceKeys, Collection updatedKeys, Collection sourceValues, Collection updatedValues, Set<Column> columnsNotToBeUpdated, Connection connection, Operation operation) throws SQLException
	{
		Statement statement = null;
		try
		{
			statement = connection.createStatement();

			if (columnsNotToBeUpdated == null)
				columnsNotToBeUpdated = Collections.emptySet();
			String sql = buildUpdateExisting(sourceKeys, updatedKeys, sourceValues, updatedValues, columnsNotToBeUpdated, statement, operation);
			
			if (sql != null)
			{
				int updated = statement.executeUpdate(sql);
				System.out.println("Updated "+updated);
			}
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (Exception ignored)
			{

			}
		}
	}
	
	/**
	 * Each key pair becomes an Equals condition, and each value pair whose target name is not
	 * excluded becomes a set clause. Exclusion is by name only. Example: keys id/id, values qty
	 * and price, excluded {price}, ADD_VALUE gives one condition on id and qty = qty + source qty.
	 */
	private static String buildUpdateExisting(Collection sourceKeys, Collection updatedKeys, Collection sourceValues, Collection updatedValues, Set<Column> columnsNotToBeUpdated, Statement statement, Operation operation)
	{
		Update update = new Update();

		Set<String> columnsNameNotToBeUpdated = new HashSet<String>();
		for (Column c : columnsNotToBeUpdated)
			columnsNameNotToBeUpdated.add(c.getName());

		Iterator sourceKeysIt = sourceKeys.iterator();
		Iterator updatedKeysIt = updatedKeys.iterator();
		while (sourceKeysIt.hasNext())
		{
			PhysicalColumn sourceColumn = (PhysicalColumn) sourceKeysIt.next();
			PhysicalColumn updatedColumn = (PhysicalColumn) updatedKeysIt.next();
			if (!sourceColumn.getName().equals(updatedColumn.getName()))
				throw new RuntimeException(sourceColumn.getFullName() + " not the same as " + updatedColumn.getFullName());

			update.addExpression(new Equals(updatedColumn, sourceColumn));

		}

		Iterator sourceValuesIt = sourceValues.iterator();
		Iterator updatedValuesIt = updatedValues.iterator();
		while (sourceValuesIt.hasNext())
		{
			PhysicalColumn sourceColumn = (PhysicalColumn) sourceValuesIt.next();
			PhysicalColumn updatedColumn = (PhysicalColumn) updatedValuesIt.next();
			
			if (!sourceColumn.getName().equals(updatedColumn.getName()))
				throw new RuntimeException(sourceColumn.getFullName() + " not the same as " + updatedColumn.getFullName());

			if (!columnsNameNotToBeUpdated.contains(updatedColumn.getName()))
			{
				// There is no default branch; a null operation throws NullPointerException here.
				switch (operation)
				{
				case UPDATE_VALUE:
					update.set(updatedColumn, sourceColumn);
					break;
					
				case ADD_VALUE:
					update.set(updatedColumn, new Add(updatedColumn, sourceColumn));
					break;
				}
			}
			
		}

		// No set clauses means there is nothing to run, signalled by null.
		if (update.getTransformationsCount() == 0)
			return null;
		
		// The error message reads the first element of each key collection, so empty key
		// collections throw NoSuchElementException instead.
		if (update.getUpdateKeySize() == 0)
			throw new RuntimeException("No keys in theses tables " + ((Column) sourceKeys.iterator().next()).getTable().getName() + " and " + ((Column) updatedKeys.iterator().next()).getTable().getName());

		SQLBatch batch = new SQLBatch();
		((Dialectable) statement).getDialect().buildPreparedStatementSQL(update, batch);
		// Only the first statement the dialect placed in the batch is returned.
		return batch.getAll().iterator().next().getSql();
	}
}
