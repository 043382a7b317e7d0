package net.sf.fenrorio.sql.impl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.PhysicalColumn;

/**
 * A class used to retrieve the columns descriptor from a jdbc ResultSetMetaData. 
 * <br />This class is called by {@link ResultSetReader}.
 */
public class MetaDataReader {
	
	/** The table name */
	private String tableName;
	/** The flag for extracting the full columns metadata. If false, only the column type and name are read.
	 * Typically set to false.
	 */
	private boolean retrieveFullMeta;
	
	public MetaDataReader() {}
	
	public MetaDataReader(String tableName, boolean retrieveFullMeta) {
		this();
		setTableName(tableName);
		setRetrieveFullMeta(retrieveFullMeta);
	}

	public MetaDataReader setTableName(String tableName) {
		this.tableName = tableName;
		return this;
	}

	public MetaDataReader setRetrieveFullMeta(boolean retrieveFullMeta) {
		this.retrieveFullMeta = retrieveFullMeta;
		return this;
	}
	
	
	
	/**
	 * The returning columns are extract from a ResultSetMetaData. The meta is get from the ResultSet param.
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	public PhysicalColumn[] read(final ResultSet rs) throws SQLException {
		TableImpl table = new TableImpl(false);
		table.setName(tableName);
		ResultSetMetaData rsm = rs.getMetaData();
		PhysicalColumn[] columns = new ColumnImpl[rsm.getColumnCount()];
		// Full mode delegates each column to table.buildColumn.
		if (retrieveFullMeta) {
			for (int i = 0; i < columns.length; i++) {
				columns[i] = table.buildColumn(rsm, table, i + 1);
			}
		}else {
			for (int i = 0; i < columns.length; i++) {
				int column = i+1;
				ColumnImpl c = new ColumnImpl(rsm.getColumnType(column));
				// Names are upper-cased, so later lookups by name must use upper case.
				c.setName(rsm.getColumnName(column).toUpperCase());
				c.setTable(table);
				table.addColumn(c);
				columns[i] = c;
			}
		}
		
		return columns;
	}
}
