/*
 * Reuses the SQL Server dialect unchanged, except that table and column names get no prefix or
 * suffix around them.
 */
package net.sf.fenrorio.dialects.dbs;

import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;

public class DB400Dialect extends SQLServerDialect
{

    @Override
    protected String getTablePrefix()
    {
        return "";

    }

    @Override
    protected String getColumnSuffix()
    {
        return "";
    }

    @Override
    protected String getColumnPrefix()
    {
        return "";
    }

}
