/*
 * Rebuilds an in-memory model of a database from JDBC DatabaseMetaData. getDatabase reads
 * connection-level capabilities, then walks catalogs or schemas, then table types, then tables,
 * then each table's columns, keys and indexes. The depth argument, compared against Constants
 * thresholds, decides how far down this walk goes. One name-filter helper decides at every level
 * which entries are kept. isTableExist separately checks for a single table by trying the
 * upper-case and then the lower-case form of its name.
 */
package net.sf.fenrorio.factories;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.fenrorio.impl.Constants;
import net.sf.fenrorio.impl.DatabaseImpl;
import net.sf.fenrorio.impl.SchemaImpl;
import net.sf.fenrorio.impl.TableImpl;

public class DatabaseParser {
	
	public static boolean isTableExist(String name, String catalog,
			String shema, Connection con) throws SQLException {
		ResultSet rs = null;
		try {
			DatabaseMetaData m = con.getMetaData();

			// The metadata lookup matches the pattern against the name as the driver stores it, so
			// the upper-case form is tried first and the lower-case form second. Every row found
			// is confirmed with a case-insensitive comparison.
			rs = m.getTables(catalog, shema, name.toUpperCase(), null);
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				if (tableName.equalsIgnoreCase(name)) {
					return true;
				}
			}
			// The first result set is closed before rs is reassigned, because the finally block
			// only closes the last one. Errors while closing are ignored.
			try {
				rs.close();
			} catch (Exception e) {
			}
			
			rs = m.getTables(catalog, shema, name.toLowerCase(), null);
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				if (tableName.equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false; 
		} catch (SQLException e) {
			throw e;
		} finally {
			// Runs after an early return true too, closing whichever result set is current at that
			// point.
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reconstructs the schema for the current database
	 * 
	 * @param connection
	 *            the connection to be used.
	 * @param depth
	 *            how deep to recurse: above 0 parses the table types, above 1
	 *            the tables, above 2 the columns, keys and indexes
	 * @param baseFilter
	 *            the schemas to recurs, non matching schemas will be ignored
	 * @param tableTypeFilter
	 *            The table types to recurs, may be null to parse all tables
	 * @param tableNameFilter
	 *            The tables name to parse, may be null
	 * @return the database object reconstructed from the database
	 * @throws SQLException
	 */
	public static DatabaseImpl getDatabase(Connection connection, int depth,
			String[] baseFilter, String[] tableTypeFilter,
			String[] tableNameFilter) throws SQLException {
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			DatabaseImpl database = parseDatabase(metaData, depth, baseFilter,
					tableTypeFilter, tableNameFilter);
			return database;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Accepts a name when the filter is null or holds that exact name. A null entry inside the
	 * filter also acts as a wildcard, so {"A", null} accepts every name.
	 */
	private static boolean parse(String name, String[] list) {
		if (list == null)
			return true;
		for (String string : list) {
			if (string == null || string.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the complete Database
	 */
	private static DatabaseImpl parseDatabase(DatabaseMetaData m, int depth,
			String[] baseFilter, String[] tableTypeFilter,
			String[] tableNameFilter) throws SQLException {

		// Each capability probe has its own try, so a driver that throws on one probe still gets
		// the others recorded. A failed probe leaves the DatabaseImpl default in place.
		DatabaseImpl db = new DatabaseImpl();

		try {
			db.setSupportsSchemasInDataManipulation(m
					.supportsSchemasInDataManipulation());
		} catch (SQLException e) {
			// Silently ignore this
		}
		try {
			db.setSupportsCatalogsInDataManipulation(m
					.supportsCatalogsInDataManipulation());
		} catch (SQLException e) {
		}

		try {
			// This relies on the catalog flag having been set just above, so the separator is only
			// read when catalogs are usable in data manipulation.
			if (db.isSupportsCatalogsInDataManipulation()) {
				db.setCatalogSeparator(m.getCatalogSeparator());
			}
		} catch (SQLException e) {
		}

		try {
			String identifierQuoteString = m.getIdentifierQuoteString();
			// JDBC reports a single space when identifier quoting is unsupported. That value is
			// stored as null instead.
			if (identifierQuoteString != null
					&& identifierQuoteString.equals(" "))
				identifierQuoteString = null;

			db.setIdentifierQuoteString(identifierQuoteString);
		} catch (SQLException e) {
		}

		boolean supportsCatalogs = false;
		try {
			supportsCatalogs = m.supportsCatalogsInTableDefinitions();
		} catch (Exception e) {

		}

		boolean supportsSchemas = false;
		try {
			supportsSchemas = m.supportsSchemasInTableDefinitions();
		} catch (Exception e) {
		}

		// Catalogs take precedence over schemas. If the driver supports neither, one empty-named
		// catalog-type schema is added and no tables are read.
		if (supportsCatalogs) {
			parseCatalogs(m, depth, baseFilter, tableTypeFilter,
					tableNameFilter, db);
		} else if (supportsSchemas) {
			parseSchemas(m, depth, baseFilter, tableTypeFilter, tableNameFilter,
					db);
		} else {
			SchemaImpl schema = new SchemaImpl(db);
			schema.setName("");
			schema.setType(SchemaImpl.CATALOG_TYPE);
			db.addSchema(schema);
		}

		return db;
	}

	private static void parseCatalogs(DatabaseMetaData m, int depth,
			String[] baseFilter, String[] tableTypeFilter,
			String[] tableNameFilter, DatabaseImpl db) throws SQLException {
		ResultSet rs = m.getCatalogs();
		while (rs.next()) {
			String name = rs.getString("TABLE_CAT");
			if (parse(name, baseFilter)) {
				SchemaImpl schema = new SchemaImpl(db);
				schema.setType(SchemaImpl.CATALOG_TYPE);
				schema.setName(name);
				db.addSchema(schema);
				// Table types, and everything beneath them, are only read when depth exceeds
				// DEPTH_BASES.
				if (depth > Constants.DEPTH_BASES) {
					parseTypes(m, depth, tableTypeFilter, tableNameFilter,
							schema);
				}
			}
		}

		rs.close();
	}

	private static void parseSchemas(DatabaseMetaData m, int depth,
			String[] baseFilter, String[] tableTypeFilter,
			String[] tableNameFilter, DatabaseImpl db) throws SQLException {
		ResultSet rs = m.getSchemas();
		while (rs.next()) {
			String name = rs.getString("TABLE_SCHEM");
			if (parse(name, baseFilter)) {
				// Unlike the catalog branch, these entries are not given CATALOG_TYPE.
				SchemaImpl schema = new SchemaImpl(db);
				schema.setName(name);
				db.addSchema(schema);
				if (depth > Constants.DEPTH_BASES) {
					parseTypes(m, depth, tableTypeFilter, tableNameFilter,
							schema);
				}
			}
		}
		rs.close();
	}

	private static void parseTypes(DatabaseMetaData m, int depth,
			String[] tableTypeFilter, String[] tableNameFilter, SchemaImpl sc)
			throws SQLException {
		// Table types are fetched again for every schema. Each accepted type triggers its own
		// getTables call.
		ResultSet rs = m.getTableTypes();
		while (rs.next()) {
			String name = rs.getString("TABLE_TYPE");
			if (parse(name, tableTypeFilter)) {
				if (depth > Constants.DEPTH_TABLETYPES) {
					parseTables(m, depth, tableNameFilter, sc, name);
				}
			}
		}

		rs.close();
	}

	private static void parseTables(DatabaseMetaData m, int depth,
			String[] tableNameFilter, SchemaImpl sc, String filterType)
			throws SQLException {
		// The "%" pattern returns every table of this catalog and schema. Name filtering is then
		// done client-side by parse.
		ResultSet rs = m.getTables(sc.getCatalog(), sc.getShema(), "%",
				new String[] { filterType });
		while (rs.next()) {
			String name = rs.getString("TABLE_NAME");
			if (parse(name, tableNameFilter)) {

				TableImpl table = new TableImpl(sc, false);
				// Each table gets a fresh TableMeta before its type, name and remarks are filled
				// in.
				table.setTableMeta(new TableMeta());
				table.setType(filterType);
				table.setName(name);
				table.setRemarks(rs.getString("REMARKS"));
				sc.addTable(table);
				if (depth > Constants.DEPTH_TABLES) {
					parseTableContents(m, depth, table);
				}

			}
		}
		rs.close();
	}

	private static void parseTableContents(DatabaseMetaData m, int depth,
			TableImpl table) throws SQLException {
		// Reads columns, primary keys, foreign keys and then indexes, passing depth on to each
		// step.
		table.parseColumns(m, depth);
		table.parsePrimaryKeys(m, depth);
		table.parseForeign(m, depth);
		table.parseIndexes(m, depth);
	}
}
