package net.sf.fenrorio.etl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Collection;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.tasks.TaskId;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Analyse;
import net.sf.fenrorio.command.Drop;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.etl.status.Status;
import net.sf.fenrorio.etl.status.StatusManager;
import net.sf.fenrorio.exceptions.DDLException;
import net.sf.fenrorio.exceptions.OrmException;
import net.sf.fenrorio.exceptions.UpdateException;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.Creation;
import net.sf.fenrorio.sql.CubeFeed;
import net.sf.fenrorio.sql.ETL;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.sql.Tools;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tables.Table;

/**
 * Superclass of the other importers (for example single table import ({@link ImportTable}))
 */
public abstract class Importer extends JDBCTableTransfertTask {
  /** Number of rows added into the target table */
  private int rowsAddedCount = -1;

  /** Delay before a lock is considered dead (in milliseconds) */
  public static final long MAX_LOCK_DURATION = 2 * 3600 * 1000;

  /**
   * Defaults to 2 * 3600 * 1000 = 7,200,000 ms, which is two hours. The product is computed in int
   * and fits. Change it before initialize() runs, because the lock is taken with this value.
   */
  private long maxLockDuration = MAX_LOCK_DURATION;

  /** Handles the status table */
  protected StatusManager manager;

  /** Temporary table for the ETL [System tempo table ] */
  protected Table tempo;

  /** Source Database connection */
  private SQLSource source;

  /** Destination Database connection */
  private SQLSource dest;

  public long getMaxLockDuration() {
    return maxLockDuration;
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public Importer setMaxLockDuration(long maxLockDuration) {
    this.maxLockDuration = maxLockDuration;
    return this;
  }

  /**
   * Prepars an importer
   * 
   * @param id identifier of the importer
   * @param category category of the importer
   * @param description description of the importer
   * @param dataSource source database connection
   * @param dataDest target database connection
   * @throws SQLException
   */
  public Importer(String id, String category, String description, SQLSource dataSource,
      SQLSource dataDest) throws SQLException {
    setSource(dataSource);
    setDest(dataDest);

    // With this constructor the status table lives in the destination database. The other
    // constructor lets it live in a separate source.
    manager = new StatusManager(dataDest);
    // The instance hash code goes into the task id, so two importers built with the same id still
    // carry different task ids.
    setTaskId(new TaskId(id, category, description, "" + hashCode(), this.getClass()));
  }

  /**
   * @param id
   * @param category
   * @param description
   * @param statusSource
   * @param dataSource
   * @param dataDest
   * @throws SQLException
   */
  public Importer(String id, String category, String description, SQLSource statusSource,
      SQLSource dataSource, SQLSource dataDest) throws SQLException {
    setSource(dataSource);
    setDest(dataDest);

    manager = new StatusManager(statusSource);
    setTaskId(new TaskId(id, category, description, "" + hashCode(), this.getClass()));
  }

  /**
   * (lock the status and prepare inner parameters) return true if process can be launch
   */
  @Override
  protected final boolean initialize() throws Exception {
    // Check for status and parameters (source db, updatedon, mode, etc ...)
    //
    Status status = manager.getStatus(getTaskId());
    Log.getCurrent().info(status.toString());
    // The status is read and parsed before locking. When parseStatus reports no data, nothing is
    // locked and the run stops here.
    if (!parseStatus(status))
      return false;

    // Lock any other process for a certain time
    manager.lock(getTaskId(), getMaxLockDuration());
    return true;
  }

  /**
   * Parses the status obtained from the status table
   * 
   * @param status Status of the current run
   * @return <code>true</code> if data are available for the run
   * @throws IllegalArgumentException
   * @throws ParseException
   */
  protected abstract boolean parseStatus(Status status) throws IllegalArgumentException,
      ParseException;

  /**
   * Get a connection to the source database
   */
  @Override
  protected Connection buildSourceConnection() throws SQLException {
    // The source is only ever read, so a read-only connection is requested. The destination below
    // needs a writable one.
    return getSource().getReadOnlyConnection();
  }

  /**
   * Get the connection to the destination database
   */
  @Override
  protected Connection buildDestConnection() throws SQLException {
    return getDest().getWritableConnection();
  }

  protected boolean isTemporaryTableCreated = false;

  private SQLBatch ddlDrop;

  /**
   * Should the destination table be created if it does not already exist
   * 
   * @return <code>true</code> if the destination table should be created
   */
  protected boolean createDestTableIfNotExists() {
    return true;
  }

  /**
   * Initialize table to be transfered into
   */
  @Override
  protected final boolean beginTransfert(Connection sourceCn, Connection destCn) throws Exception {
    // Check whether the transfert is allowed
    //
    if (!isTransfertAllowed(sourceCn, destCn))
      return false;

    // Let subclasses prepare the transfert
    //
    prepareTransfert(sourceCn, destCn);

    // Generate the temporary table
    //
    Statement statement = null;
    try {
      // Create the destination table if it does not already exist
      //
      if (createDestTableIfNotExists() && getPersistantTable() != null) {
        // The destination table is created only when the hook allows it and a persistant table
        // exists. Without a persistant table, rows go only to the temporary table.
        Creation.createTable(getPersistantTable(), destCn, true, createStorage(), true,
            createIndexes(), createForeigns(), createMaterializedViews(), false);
      }

      // Create all the necessary temporary tables. Each table will be a
      // duplicate of the destination table.
      //
      statement = destCn.createStatement();
      if (useTempoTable()) {
        // The flag is set before creation is attempted, so finallyCommand tries the drop even if
        // creation fails partway.
        isTemporaryTableCreated = true;
        Creation.createTemporaryTable(getTemporaryTable(), statement, useIndexInTempoTable());
        createTemporariesTables(statement);
      } else {
        // Without a temporary table, rows are written straight into the persistant table.
        // transfertData then never reaches insertData, where the cube aggregations are fed.
        if (isBuildAggregationByImporter()) {
          Log.getCurrent().warn("Direct insert on dest table -> no aggregations build !");
        }
      }

      // Closed and cleared here so the finally block closes the statement only when an exception
      // skipped this point.
      statement.close();
      statement = null;
    } finally {
      if (statement != null)
        statement.close();
    }
    return true;
  }

  /**
   * Create all kind of temporary tables (like ODS tables needed for merge or aggregations)
   * 
   * @param statement
   * @throws SQLException
   * @throws Exception
   */
  protected void createTemporariesTables(Statement statement) throws SQLException, Exception {
  }

  /**
   * Should storage operations be created for the definition of the destination table
   * 
   * @return <code>true</code> if storage operations should be created
   */
  protected boolean createStorage() {
    return true;
  }

  /**
   * Should foreign key constraints be created for the definition of the destination table
   * 
   * @return <code>true</code> if foreign key constraints should be created
   */
  protected boolean createForeigns() {
    return true;
  }

  /**
   * Should indexes be created for the definition of the destination table
   * 
   * @return <code>true</code> if indexes should be created
   */
  protected boolean createIndexes() {
    return true;
  }

  /**
   * Should materialized views be created for the definition of the destination table
   * 
   * @return <code>true</code> if materialized views should be created
   */
  protected boolean createMaterializedViews() {
    return true;
  }

  /**
   * Check if transfert should be allowed. For example, if data already exists.
   * 
   * @param sourceCn Source database connection
   * @param destCn Destination database connection
   * @return <code>true</code> if the import should be allowed
   * @throws Exception
   */
  protected boolean isTransfertAllowed(Connection sourceCn, Connection destCn) throws Exception {
    return true;
  }

  /**
   * Makes the importes necessary to allow the transfert
   * 
   * @param sourceCn Source database connection
   * @param destCn Destination database connection
   * @throws Exception
   */
  protected void prepareTransfert(Connection sourceCn, Connection destCn) throws Exception {
  }

  /**
   * Makes the importer necessary to finalize the transfert
   * 
   * @param destCn Destination database connection
   * @throws Exception
   */
  protected void finalizeTransfert(Connection destCn) throws Exception {
  }

  /**
   * Should a special index be used while resolving keys?
   * 
   * @return <code>true</code> if a special index should be used
   */
  protected boolean useIndexInTempoTable() {
    return true;
  }

  /**
   * Performs the transfert
   * 
   * @param sourceCn
   * @param destCn
   * @param counter
   */
  @Override
  protected final void endTransfert(Connection sourceCn, Connection destCn, int counter)
      throws Exception {
    log("Processing " + counter + " records...");
    // With zero source rows, nothing is computed, transferred or recorded as successful. The lock
    // is still released in finallyCommand.
    if (counter > 0) {
      // Compute current data
      computeData(destCn);

      // Insert data in the destination table
      transfertData(destCn);

      finalizeTransfert(destCn);

      // The status is read again rather than reused from initialize(), then written through the
      // destination connection.
      Status status = manager.getStatus(getTaskId());
      status.setLastResult(Status.RESULT_OK);
      status.setMessage(getDurationString() + " duration  - " + getRowsProcessedCount()
          + " row(s) imported - " + getRowsAddedCount() + " row(s) added");
      setSuccessfullState(status);
      manager.updateStatus(status, destCn);
    }
  }

  /**
   * Hook to compute data on the destination connection before the transfert. Does nothing by
   * default.
   */
  protected void computeData(Connection destCn) throws Exception {
  }

  /**
   * Transfer data from temporary table to destination according to the ETL update operation
   * 
   * @param connection the destination connection
   * @throws Exception
   */
  protected void transfertData(Connection connection) throws Exception {
    // Data is moved from the temporary table only when one was used. Otherwise the rows are
    // already in their final table.
    if (useTempoTable() && getPersistantTable() != null) {
      // Copy records from the temporary table on destination
      Log.getCurrent().info(
          "Transfert Data from " + getTemporaryTable().getName() + " to "
              + getPersistantTable().getName() + " with " + getETLUpdateOperation());
      switch (getETLUpdateOperation()) {
        case INSERT_ONLY:
          insertData(connection);
          break;

        // INSERT_OR_ADD and INSERT_OR_UPDATE share one path; the operation handed to Merge tells
        // them apart.
        case INSERT_OR_ADD:
          insertUpdateOrAdd(connection);
          break;

        case INSERT_OR_UPDATE:
          insertUpdateOrAdd(connection);
          break;

        case USE_ANNOTATIONS:
          mergeUsingAnnotations(connection);
          break;

        case DO_NOTHING:
          Log.getCurrent().warn("ETL Operation is DISABLED");
          break;

        // Any other ProcessType is skipped without a log entry.
        default:
          break;
      }
    } else {
      if (getPersistantTable() != null) {
        // No need to transfert data within the same table
        Log.getCurrent().info(
            "Nothing to transfert - Data was insered directly on " + getPersistantTable().getName());
      } else {
        Log.getCurrent().info("Nothing to transfert - No persistant table defined ");
      }
    }
  }

  /**
   * Merges destination table only use annotation for merges columns
   * 
   * @param connection the destination connection
   * @throws Exception
   * @throws UpdateException
   */
  protected void mergeUsingAnnotations(Connection connection) throws Exception, UpdateException {
    log("Mergin " + getPersistantTable().getName() + " with data from "
        + getTemporaryTable().getName() + "...");

    // This path relies on getMergePrimaryKeys being overridden, since the default is an empty
    // array.
    Merge merge = new Merge(getPersistantTable(), getTemporaryTable(), getMergePrimaryKeys());
    OrmFactory.execute(merge, connection);
  }

  /**
   * ONLY USE FOR USE_ANNOATIONS (merge columns) to override this method with the primary key to
   * merge on to override
   * 
   * @return the merge primary keys columns to redefine
   */
  protected Column[] getMergePrimaryKeys() {
    return new Column[0];
  }

  /**
   * Handles data from a merge/update operation Updates or adds lines into the target table.
   * 
   * @param connection the destination connection
   * @throws Exception
   * @throws UpdateException
   */
  protected void insertUpdateOrAdd(Connection connection) throws Exception, UpdateException {
    log("Mergin " + getPersistantTable().getName() + " with data from "
        + getTemporaryTable().getName() + "...");

    Merge merge = new Merge(getPersistantTable(), getTemporaryTable(), getETLUpdateOperation(),
        getColumnsNotToBeUpdated(), getMergePrimaryKeys());
    OrmFactory.execute(merge, connection);
  }

  /**
   * Set columns list that SHOULD NOT be updated in insertUpdateOrAdd an override if it should be
   * smart update.
   * 
   * @return null to insert and/or update all columns
   */
  protected Set<Column> getColumnsNotToBeUpdated() {
    // Returning null means every column may be updated.
    return null;
  }

  /**
   * Inserts the rows of the temporary table into the persistant table, feeding the cube
   * aggregations when they are built by the importer
   */
  protected void insertData(Connection connection) throws SQLException, Exception, OrmException {
    // Use SQLBatch for DDL.
    SQLBatch ddlCreation = new SQLBatch();
    // The drop batch is kept in a field before any DDL runs, so finallyCommand can drop
    // aggregation tables even if the feed fails.
    ddlDrop = new SQLBatch();
    SQLBatch sqlFeed = new SQLBatch();

    // The rows of the temporary table are counted before copying. This count is what the status
    // reports as added.
    rowsAddedCount = Tools.getRowCount(connection, getTemporaryTable());
    if (rowsAddedCount > 0) {
      log("Add new " + rowsAddedCount + " lines in " + getPersistantTable().getName());
      if (isBuildAggregationByImporter()) {
        log("Feed aggregation from " + getTemporaryTable().getName());
        // Building aggregations requires a destination connection that implements Dialectable and
        // a persistant table that is a Cube. Otherwise the casts throw ClassCastException.
        Dialect dialect = ((Dialectable) connection).getDialect();
        Cube cube = (Cube) getPersistantTable();
        CubeFeed.feedCubeAggregations(dialect, cube, getTemporaryTable(), ddlCreation, ddlDrop,
            sqlFeed);
        // The order matters: aggregation tables are created first, then the rows are copied, then
        // the aggregations are fed.
        Tools.executeAsElement(connection, ddlCreation);

        // Add records
        ETL.copyData(getTempoColumns(), getPersistantColumns(), connection);

        // Agregation feed
        Tools.executeAsElement(connection, sqlFeed);
      } else {
        // Add records
        ETL.copyData(getTempoColumns(), getPersistantColumns(), connection);
      }
    } else {
      log("No lines to add to " + getPersistantTable().getName());
    }
  }

  /**
   * @return the operation used for import
   */
  protected abstract ETL.ProcessType getETLUpdateOperation();

  @Override
  protected final void finallyCommand(Connection sourceCn, Connection destCn) {
    // Drop temporary table
    try {
      // Each cleanup step has its own try block, so a failed drop does not prevent the lock
      // release. Cleanup errors are ignored.
      if (isTemporaryTableCreated) {
        log("Remove temporary Table...");
        OrmFactory.execute(new Drop(getTemporaryTable()), destCn);
        dropTemporariesTables(destCn);
      }
    } catch (Exception e) {
      // Do nothing
    }

    // Drop temporary aggregation table (OLAP)
    try {
      if (ddlDrop != null) {
        log("Remove temporary aggreg Table...");
        Tools.executeAsElement(destCn, ddlDrop);
      }
    } catch (Exception e) {
      // Do nothing
    }

    // Release status lock
    if (getTaskId().isLocked())
      try {
        // The lock is released only if this task holds it. A release failure is logged and not
        // rethrown.
        manager.release(getTaskId());
      } catch (Exception e1) {
        Log.getCurrent().error("Impossible to release lock ", e1);
      }

    if (shouldCalculateStatistics())
      try {
        if (destCn != null && getPersistantTable() != null) {
          Log.getCurrent().info("Calculating statistics...");
          // On its own connection in autocommit: PostgreSQL's VACUUM ANALYZE refuses a transaction.
          OrmFactory.execute(new Analyse(getPersistantTable()), getDest());
        }
      } catch (Throwable e) {
        Log.getCurrent().error("Problem when calculating statistics:", e);
      }
  }

  /**
   * Drops all the temporary tables created for the import
   * 
   * @param destCn Destination database connection
   * @throws DDLException
   * @throws Exception
   */
  protected void dropTemporariesTables(Connection destCn) throws DDLException, Exception {
  }

  /**
   * Stores the error message and stack trace in the status table
   */
  @Override
  protected final void processError(Throwable e) throws Exception {
    Status status = manager.getStatus(getTaskId());
    // The stored message is the exception message followed by one "at" line per stack frame. A
    // null message is appended as the text "null".
    StringBuffer sb = new StringBuffer();
    sb.append(e.getMessage());
    if (e.getStackTrace() != null) {
      for (int i = 0; i < e.getStackTrace().length; i++) {
        sb.append("\n at ");
        sb.append(e.getStackTrace()[i]);
      }
    }
    status.setMessage(sb.toString());
    status.setLastResult(Status.RESULT_ERROR);
    // Unlike endTransfert, no connection is passed, so the manager writes the error status on its
    // own.
    manager.updateStatus(status);
  }

  protected void setSuccessfullState(Status status) throws SQLException {

  }

  /**
   * @return Returns the rowsAdded.
   */
  public int getRowsAddedCount() {
    return rowsAddedCount;
  }

  /**
   * @param rowsAdded The rowsAdded to set.
   */
  public void setRowsAddedCount(int rowsAdded) {
    this.rowsAddedCount = rowsAdded;
  }

  /**
   * Returns the temporary table for import
   * 
   * @return the temporary staging table for import
   * @throws Exception
   */
  @Override
  protected Table getTemporaryTable() throws Exception {
    // Returns null when temporary tables are disabled.
    if (!useTempoTable())
      return null;

    // Created lazily and cached, so the dialect generates the name once. Creation, inserts, copy
    // and drop all target the same table. The destination connection must be open by then.
    if (tempo == null) {
      Table type = getPersistantTable();
      Dialect dialect = ((Dialectable) getDestCn()).getDialect();
      tempo = type.newInstance(dialect.getNewTempoName(type.getName()));
    }
    return tempo;
  }

  /** @return Get a list of temporary columns */
  protected Collection<PhysicalColumn> getTempoColumns() throws Exception {
    return getTemporaryTable().getColumns();
  }

  /** @return Get a list of persistant columns */
  protected Collection<PhysicalColumn> getPersistantColumns() {
    return getPersistantTable().getColumns();
  }

  /**
   * By default, calculate the table statistics after each import. - override this method to skip
   * statistics (ex for big table)
   */
  protected boolean shouldCalculateStatistics() {
    return true;
  }

  /**
   * Remove status definitly
   * 
   * @throws OrmException
   */
  public void removeStatusDefinitly() throws OrmException {
    manager.removeDefinitly(getTaskId());
  }

  /**
   * Should an aggregation table be created as part of the transfert?
   * 
   * @return <code>true</code> if the transfert should create the aggregation table
   */
  protected boolean isBuildAggregationByImporter() {
    return false;
  }

  protected final SQLSource getSource() {
    return source;
  }

  protected void setSource(SQLSource source) {
    this.source = source;
  }

  protected final SQLSource getDest() {
    return dest;
  }

  protected void setDest(SQLSource dest) {
    this.dest = dest;
  }
}
