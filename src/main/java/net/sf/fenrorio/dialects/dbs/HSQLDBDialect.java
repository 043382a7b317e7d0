/*
 * Uses the SQL Server dialect for HSQLDB with undecorated table and column names, replaces primary
 * key creation with a log message, and swaps the update half of a merge for a standard MERGE
 * statement.
 */
package net.sf.fenrorio.dialects.dbs;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.transformations.ColumnTransform;

public class HSQLDBDialect extends SQLServerDialect
{

    /**
     * Only logs; nothing is added to the batch, so tables built through this dialect get no
     * primary key constraint.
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

    /**
     * UPDATE ... FROM is SQL Server's own: HSQLDB and H2 update the matching rows through the
     * standard MERGE. The insert of the missing rows stays the parent's.
     */
    protected StringBuffer buildMergeUpdate(Merge command, Table update, Table source)
    {
        StringBuffer sql = new StringBuffer(" MERGE INTO " + update.getName() + " D USING " + source.getName() + " S ON ("
            + command.buildConditionSQL(this, false) + ")\n WHEN MATCHED THEN UPDATE SET ");
        String separator = "";
        for (Object element : command.getUpdateTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            // The SET target is the plain destination expression while the value is the full
            // source expression; separator is empty only before the first pair.
            sql.append(separator + t.getDestination().getExpression(this, false) + " = " + t.getSource().getFullExpression(this, false));
            separator = ",\n  ";
        }
        return sql;
    }
}
