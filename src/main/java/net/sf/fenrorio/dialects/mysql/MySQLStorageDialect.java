/*
 * Storage dialect that records the database directory but returns empty strings for the data and
 * index tablespace creation code and for the storage keyword.
 */
package net.sf.fenrorio.dialects.mysql;

import java.util.Set;

import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

public class MySQLStorageDialect extends StorageDialect
{

   
    public MySQLStorageDialect(String dataBaseDirectory)
    {
         setDatabaseDirectory(dataBaseDirectory);
    }

    /**
     * Both tablespace generators ignore their arguments, including requiredDirectories, which they
     * leave unchanged.
     */
    protected String generateDataTableSpaceCreationCode(Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories)
    {
           return "";    
        

    }

    protected String generateIndexTableSpaceCreationCode(Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories)
    {
           return "";    
    }

    public  String getStorageWord()
    {
        return "";
    }

}
