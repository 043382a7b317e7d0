/*
 * Runs one import defined by an EtlFeed. The feed supplies the destination table, the data and
 * count queries, the interval in minutes and the ETL process type. The inherited pipeline reads
 * the source, stages the rows and merges them. Each source row becomes a single record (row 0),
 * filled by matching column names.
 */
package net.sf.fenrorio.etl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.ETL;
import net.sf.fenrorio.tables.Table;

/**
 * Imports a table (with insert/update or add) as specified in an EtlFeed definition
 */
public class ImportTable extends TimedImporter {
  private final EtlFeed feeder;

  public ImportTable(EtlFeed feeder, SQLSource destination) throws SQLException {
    super(feeder.getId(), feeder.getCategory(), feeder.getDescription(), feeder.getSource(),
        destination);
    this.feeder = feeder;
  }

  @Override
  protected Table getPersistantTable() {
    return feeder.getTable();
  }

  @Override
  protected void processRow(PhysicalColumn[] sourceColumns, ResultSet sourceData, Table destTable,
      Result destData) throws Exception {
    // Copy data to the destination table with column matching
    for (PhysicalColumn sourceCol : sourceColumns) {
      // One unmatched source column aborts the whole import, since moveData logs and rethrows the
      // error. Destination columns missing from the source stay cleared, so they are null unless a
      // default feed value applies.
      PhysicalColumn destCol = destTable.getColumn(sourceCol.getName());
      if (destCol == null)
        throw new SQLException(sourceCol.getName() + " not found in " + destTable.getName());
      else
        destData.set(destCol, 0, sourceData.getObject(sourceCol.getName()));
    }
  }

  /**
   * @see net.sf.fenrorio.etl.TimedImporter#buildSourceStatement(java.sql.Connection)
   */
  @Override
  protected PreparedStatement buildSourceStatement(Connection sourceCn) throws SQLException {
    return sourceCn.prepareStatement(feeder.getDataQuery());
  }

  @Override
  protected PreparedStatement buildSourceCountStatement(Connection sourceCn) throws SQLException {
    return sourceCn.prepareStatement(feeder.getCountQuery());
  }

  @Override
  protected int getMinDelayedRunTimeInMinutes() {
    return feeder.getFeedInterval();
  }

  /**
   * @see net.sf.fenrorio.etl.Importer#getETLUpdateOperation()
   */
  @Override
  protected ETL.ProcessType getETLUpdateOperation() {
    // transfertData switches on this: INSERT_ONLY copies rows, INSERT_OR_ADD and INSERT_OR_UPDATE
    // merge, and DO_NOTHING only warns.
    return feeder.getEtlType();
  }
}
