package net.sf.fenrorio.etl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import net.sf.fenrorio.annotations.DefaultFeedValue;
import net.sf.fenrorio.annotations.DefaultValue;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.Requetor;
import net.sf.fenrorio.tables.Table;

/**
 * Transfer data in a table from a source database to destination table.
 */
public abstract class JDBCTableTransfertTask extends JDBCTransfertTask {
  /** Current record set from the source table */
  protected Result data;

  private PhysicalColumn[] sourceRsColumns;

  /** Reads each source row, fills the record structure and inserts it into the destination table */
  @Override
  protected void moveData() throws Exception {
    // VARCHAR is the fallback null type when no dialect can be obtained from the destination
    // connection.
    int nullType = Types.VARCHAR;
    try {
      Dialect dialect = ((Dialectable) getDestCn()).getDialect();
      nullType = dialect.getNullType();

    } catch (Exception e) {
      // Do nothing
    }

    // Get the table into which we should insert the values
    //
    Table destTable = null;

    // Rows go to the temporary table when one is used or no persistant table exists. This choice
    // must match buildDestStatement, which prepares the insert for the same table.
    if (useTempoTable() || getPersistantTable() == null) {
      destTable = this.getTemporaryTable();
    } else {
      destTable = getPersistantTable();
    }

    // Build the record structure from the columns of the destination table
    //
    data = new Result(destTable.getColumns().toArray(new PhysicalColumn[0]));

    while (getSourceRs().next()) {
      // Stopping is checked before each source row. Rows already inserted are not removed.
      if (isStopRequired())
        throw new RuntimeException("Stop required");

      // Clear the data record
      //
      data.clear();
      try {
        // Notify subclasses that we are processing a new row
        //
        processRow(getSourceRsColumns(), getSourceRs(), destTable, data);

        // Apply the default feed values declared on the columns
        for (PhysicalColumn c : destTable.getColumns()) {
          // Default feed values overwrite whatever processRow set. One value is computed per
          // source row and applied to every destination row that row produced.
          DefaultFeedValue defaultValue = c.getAnnotation(DefaultFeedValue.class);
          if (defaultValue != null) {
            Object value = DefaultValue.getInstance(defaultValue.value()).getValue(data);
            for (int i = 0; i < data.getRowCount(); i++) {
              data.set(c, i, value);
            }
          }
        }
      } catch (Exception e) {
        logError(data, e);
        throw e;
      }

      // Log progress information from time to time
      //
      if (getLogPeriodicity() == 0 || (rowsProcessedCount % getLogPeriodicity()) == 0)
        logProgression(data);

      // One source row may yield several destination rows. The counter advances only after a
      // successful insert, and a failed insert is logged and rethrown.
      int r = 0;
      // Insert records into the output table
      //
      while (r < data.getRowCount()) {
        // Copy each column into the database prepared statement
        //
        for (int c = 0; c < data.getColumnCount(); c++) {
          Object o = data.get(r, c);

          if (o != null) {
            if (o instanceof String) {
              // Empty strings are sent as a single space, so an empty string never reaches the
              // destination.
              if (((String) o).length() == 0) {
                o = " ";
              }
            } else if (o instanceof Date) {
              // Any java.util.Date, including its java.sql subclasses, is converted before
              // binding.
              o = Requetor.getSQLDateTimeObject((Date) o);
            }

            // JDBC parameters are 1-based. Column c of the Result must match parameter c+1 of the
            // insert built from the same table.
            getDestSt().setObject(c + 1, o);
          } else {
            getDestSt().setNull(c + 1, nullType);
          }
        }

        // Insert single row into the destination table
        //
        try {
          getDestSt().executeUpdate();
          r++;

        } catch (SQLException e) {
          logError(data, e);
          throw e;
        }
      }

      // Counts source rows, not inserted rows.
      rowsProcessedCount++;
    }
    // A final progression line is logged even when the source was empty.
    logProgression(data);
  }

  /** Format the contents of a record structure into a string */
  @Override
  protected String toString(Object objectData) {
    Result data = (Result) objectData;

    // Put data into a string buffer
    //
    StringBuffer sb = new StringBuffer();
    if (data != null) {
      for (int r = 0; r < data.getRowCount(); r++) {
        sb.append(getProgressionPercent());
        sb.append(" -- ");

        sb.append(getRowsProcessedCount());
        sb.append("(");
        sb.append(r);
        sb.append(") / ");
        sb.append(getRowsToProcessCount());

        sb.append(": ");

        for (int c = 0; c < data.getColumnCount(); c++) {
          Object o = data.get(r, c);
          if (o != null) {
            sb.append(o);
          } else
            sb.append("NULL");
          sb.append(" , ");
        }
        sb.append(" --- ");
      }
    }
    return sb.toString();
  }

  /**
   * The subclass should create a record in the destination table based on the available data in the
   * source row
   */
  protected abstract void processRow(PhysicalColumn[] sourceColumns, ResultSet sourceData,
      Table destTable, Result destData) throws Exception;

  /**
   * Get the destination table where we insert transfered records
   * 
   * @return The destination table for the temporary transfert
   * @throws Exception
   */
  protected abstract Table getTemporaryTable() throws Exception;

  /** Build a prepared statement from a destination connection */
  @Override
  protected PreparedStatement buildDestStatement(Connection destCn) throws Exception {
    // Prepared statement to use for data insert
    //
    String sql = null;
    if (useTempoTable() || getPersistantTable() == null) {
      sql = ((Dialectable) destCn).getDialect().buildInsertContents(getTemporaryTable());
    } else {
      sql = ((Dialectable) destCn).getDialect().buildInsertContents(getPersistantTable());
    }

    return destCn.prepareStatement(sql);
  }

  /**
   * Gets the persistant destination table into which the data are finally stored
   * 
   * @return The persistant table
   */
  protected abstract Table getPersistantTable();

  /**
   * Should a temporary table be used (the merges, aggregations, transformations, etc) will take
   * place from the temporary tables
   * 
   * @return <code>true</code> if a temporary table should be created
   */
  protected boolean useTempoTable() {
    return true;
  }

  /**
   * Get the columns that have been read from the source database
   * 
   * @return The list of source columns
   * @throws SQLException
   */
  public PhysicalColumn[] getSourceRsColumns() throws SQLException {
    // Read from the source result set once and cached for every later row.
    if (sourceRsColumns == null) {
      sourceRsColumns = Requetor.readSimpleMetaData(getSourceRs());
    }
    return sourceRsColumns;
  }
}
