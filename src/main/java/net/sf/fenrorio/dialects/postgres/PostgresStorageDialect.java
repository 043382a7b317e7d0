/*
 * Builds PostgreSQL tablespace DDL for data and index storage and picks each table's tablespace
 * names. Each CREATE TABLESPACE statement points at a directory made of the configured data or
 * index base directory plus the lowercased schema name. Tables with a local tablespace get one
 * more level named after the tablespace. Every directory a statement needs is added to the
 * caller's set. The name methods return either the table's shared tablespace or a per-table name
 * ending in _DT or _IX.
 */
package net.sf.fenrorio.dialects.postgres;

import java.util.Set;

import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;

public class PostgresStorageDialect extends StorageDialect {

    public static boolean ALLOW_LARGE_TABLE = false;

    public PostgresStorageDialect( String dataBaseDirectory, String indexDirectory ) {
        setIndexDirectory( indexDirectory );
        setDatabaseDirectory( dataBaseDirectory );
    }

    /**
     * Always true, so the null returns for disabled tablespaces in the name methods below never
     * fire in this class.
     */
    public boolean isUseTablespaces() {
        return true;
    }

    protected String generateDataTableSpaceCreationCode( Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories ) {
    	// A null name is left as is and prints as "null" in the DDL, unless the local-tablespace
    	// branch below dereferences it first.
    	if ( tableSpaceName != null ) {
    		tableSpaceName = tableSpaceName.toLowerCase();
    	}
    	
    	String directory = "";
    	if ( schema != null ) {
    		directory = schema.getName().toLowerCase();
    	}
    	
        // A local tablespace needs both the schema directory and its own subdirectory, so both are
        // recorded, parent first; tableSpaceName must be non-null on this path.
        if ( table != null && table.getStructuralData().isLocalTableSpace() ) {
            requiredDirectories.add( getDatabaseDirectory() + directory );
            directory += "/" + tableSpaceName.toLowerCase();
        }
        
        // No separator is inserted between the base directory and the schema name, so the base
        // must end in a slash: data directory "/pg/data/", schema "Sales" and local name
        // "ORDERS_DT" give "/pg/data/sales/orders_dt" and the statement CREATE TABLESPACE
        // "orders_dt" LOCATION '/pg/data/sales/orders_dt'.
        requiredDirectories.add( getDatabaseDirectory() + directory );
        StringBuffer sb = new StringBuffer();
        sb.append( "CREATE TABLESPACE \"" );
        sb.append( tableSpaceName );
        sb.append( "\"  " );
        requiredDirectories.add( getDatabaseDirectory() + directory );
        sb.append( " LOCATION '" + getDatabaseDirectory() + directory + "' " );
        return sb.toString();
    }

    /**
     * Same rules as the data version, but paths are rooted at the index directory instead of the
     * database directory.
     */
    protected String generateIndexTableSpaceCreationCode( Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories ) {
    	if ( tableSpaceName != null ) {
    		tableSpaceName = tableSpaceName.toLowerCase();
    	}
    	
    	String directory = "";
    	if ( schema != null ) {
    		directory = schema.getName().toLowerCase();
    	}

        if ( table != null && table.getStructuralData().isLocalTableSpace() ) {
            requiredDirectories.add( getIndexDirectory() + directory );
            directory += "/" + tableSpaceName.toLowerCase();
        }

        requiredDirectories.add( getIndexDirectory() + directory );
        StringBuffer sb = new StringBuffer();
        sb.append( "CREATE TABLESPACE \"" );
        sb.append( tableSpaceName );
        sb.append( "\"  " );
        requiredDirectories.add( getIndexDirectory() + directory );
        sb.append( " LOCATION '" + getIndexDirectory() + directory + "' " );
        return sb.toString();
    }

    public String getStorageWord() {
        return "TABLESPACE";
    }

    public String getDataTablespaceName( Table table, PartitionKey key ) {
        if ( !isUseTablespaces() ) {
            return null;
        }

        // table itself must be non-null; only missing structural data is tolerated.
        if ( table.getStructuralData() == null ) {
            return null;
        }

        if ( !table.getStructuralData().isLocalTableSpace() ) {
            return table.getDataTableSpace();
        }

        // The partition key is ignored, so every partition of a table shares one name, e.g. table
        // ORDERS gives ORDERS_DT, lowercased later when the tablespace is created.
        return table.getName() + "_DT";
    }

    public String getIndexTablespaceName( Table table, PartitionKey key ) {
        if ( !isUseTablespaces() ) {
            return null;
        }

        if ( table.getStructuralData() == null ) {
            return null;
        }

        if ( !table.getStructuralData().isLocalTableSpace() ) {
            return table.getIndexTableSpace();
        }

        return table.getName() + "_IX";
    }
}
