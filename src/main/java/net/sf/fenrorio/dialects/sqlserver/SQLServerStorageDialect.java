/*
 * A SQL Server storage dialect that creates no tablespaces: both creation methods return empty
 * text and add nothing to the directory set, and its storage keyword is ON with a space on each
 * side, so it can sit right between other tokens.
 */
package net.sf.fenrorio.dialects.sqlserver;

import java.util.Set;

import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

public class SQLServerStorageDialect extends StorageDialect {

    public SQLServerStorageDialect( String dataBaseDirectory) {
    	setDatabaseDirectory(dataBaseDirectory);
	}

	protected String generateDataTableSpaceCreationCode( Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories ) {
        return "";
    }

	@Override
	protected String generateIndexTableSpaceCreationCode(Schema schema, Table table, String subDirectory,
			String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories) {
        return "";
	}

	public String getStorageWord()
	{
		return " ON ";
	}

}
