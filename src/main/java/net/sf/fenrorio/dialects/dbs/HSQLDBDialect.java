package net.sf.fenrorio.dialects.dbs;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.tables.Table;

/**
 * SQL Server based dialect with bare names that creates no primary key constraints.
 */
public class HSQLDBDialect extends SQLServerDialect
{

    /**
     * Only logs; nothing is added to the batch.
     */
    public void createTablePrimaryKeys(Table table, SQLBatch batch) throws DialectException
    {
        Log.getCurrent().info("PK contraints Not implemented");
    }

    protected String getTablePrefix()
    {
        return "";
    }

    protected String getColumnSuffix()
    {
        return "";
    }

    protected String getColumnPrefix()
    {
        return "";
    }


}
