/*
 * Adapts the SQL Server dialect to Derby: names are written with no prefix or suffix, column DDL
 * and JDBC type names are rebuilt for Derby, a merge becomes one standard MERGE statement, and
 * values are rendered as Derby literals. getTypeDefinition calls getTypeName for the base type, so
 * a type code with no mapping there makes the whole column definition fail with a
 * DialectException. The merge builder reads the command's condition and its update and insert
 * mappings, logs the finished text and adds it to the batch as a single statement.
 */
package net.sf.fenrorio.dialects.dbs;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.transformations.ColumnTransform;

public class DerbyDialect extends SQLServerDialect
{

    
    public DerbyDialect(String baseDirectory)
    {
       
    }
    /**
     * Empty prefixes and suffixes leave table and column names undecorated in the generated SQL.
     */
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
     * Builds the column clause in this order: type, optional size and scale, quoted default, NOT
     * NULL, then identity. For example, a non-null DECIMAL of size 10 with 2 decimal digits gives
     * DECIMAL(10,2) NOT NULL, while size 0 omits the parentheses and the scale with them.
     */
    @Override
    public String getTypeDefinition(PhysicalColumn column, boolean forceNullable, boolean ignoreIdentity) throws DialectException
    {
        StringBuffer sb = new StringBuffer();
        String type = getTypeName(column.getType(), column.getName() );
        sb.append(type);
        if (column.getSize() > 0)
        {
            sb.append("(");
            sb.append(column.getSize());
            if (column.getDecimalDigits() > 0)
            {
                sb.append(",");
                sb.append(column.getDecimalDigits());
            }
            sb.append(")");
        }

        // The default is always wrapped in single quotes, whatever the column type.
        if (column.getDefaultValue() != null)
        {
            sb.append(" DEFAULT '");
            sb.append(column.getDefaultValue());
            sb.append("' ");
        }

        if (!column.isNullable() && !forceNullable)
        {
            sb.append(" NOT NULL");
        }

        // forceNullable also suppresses the identity clause, so a forced-nullable copy of an
        // auto-increment column gets a plain type; ignoreIdentity suppresses only this clause.
        if (!forceNullable && !ignoreIdentity && column.isAutoIncrement())
        {
            sb.append(" GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)");

        }

        return sb.toString();
    }

    /**
     * Maps a java.sql.Types code to a Derby type name. Several codes collapse: BIT becomes
     * BOOLEAN, TINYINT becomes SMALLINT, DOUBLE becomes DECIMAL and LONGVARCHAR becomes VARCHAR.
     * Any code without a case, such as Types.BLOB, leaves type null and raises a DialectException.
     */
    public String getTypeName(int typeCode, String name)  throws DialectException
    {
        String type = null;
        switch (typeCode)
        {
            case Types.BIT:
                type = "BOOLEAN";
                break;
            case Types.BOOLEAN:
                type = "BOOLEAN";
                break;
            case Types.TINYINT:
                type = "SMALLINT";
                break;
            case Types.SMALLINT:
                type = "SMALLINT";
                break;
            case Types.INTEGER:
                type = "INTEGER"; 
                break;
            case Types.BIGINT:
                type = "BIGINT";
                break;
            case Types.FLOAT:
                type = "FLOAT";
                break;
            case Types.REAL:
                type = "REAL";
                break;
            case Types.DOUBLE:
                type = "DECIMAL";
                break;
            case Types.NUMERIC:
                type = "NUMERIC";
                break;
            case Types.DECIMAL:
                type = "DECIMAL";
                break;
            case Types.CHAR:
                type = "CHAR";
                break;
            case Types.VARCHAR:
                type = "VARCHAR";
                break;
            case Types.LONGVARCHAR:
                type = "VARCHAR";
                break;
            case Types.DATE:
                type = "DATE";
                break;
            case Types.TIME:
                type = "TIME";
                break;
            case Types.TIMESTAMP:
                type = "TIMESTAMP";
                break;
            case Types.BINARY:
                type = "BINARY";
                break;
            case Types.VARBINARY:
                type = "VARBINARY";
                break;
             case Types.CLOB:
                 type = "CLOB";
                 break;                   
        }
        if (type == null)
            throw new DialectException(typeCode + " not recognised") ;
        return type;

    }

    /**
     * Emits one MERGE INTO target USING source ON (condition) statement with a WHEN MATCHED update
     * and a WHEN NOT MATCHED insert. No table aliases are written here, so the condition and the
     * expressions are rendered with whatever table references the command holds.
     */
    public void buildPreparedStatementSQL(Merge command, SQLBatch batch)
    {
        Table update = command.getUpdateTable();
        Table source = command.getSourceTable();
        StringBuffer sql = new StringBuffer();
        sql.append("  MERGE INTO ");
        String tableD = update.getName();
        sql.append(tableD);
        sql.append(" USING  ");
        String tableS = source.getName();
        sql.append(tableS);
        sql.append(" ON (\n");
        sql.append(command.buildConditionSQL(this, false));

        //On construit la première partie de la requete
        sql.append(" )\n  WHEN MATCHED THEN \n UPDATE SET ");
        boolean first  = true;
        for (Object element : command.getUpdateTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(",\n  ");
            sql.append(t.getDestination().getFullExpression(this, false));
            sql.append(" = ");
            sql.append(t.getSource().getFullExpression(this, false));
        }

     
        sql.append(" \n  WHEN NOT MATCHED THEN \n INSERT (");

        first  = true;
        // The insert mappings are walked twice in the same order, once for the column list and
        // once for VALUES, so the nth column receives the nth source expression.
        for (Object element : command.getInsertTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(", ");
            sql.append(t.getDestination().getFullExpression(this, false));

        }

        sql.append(")\n VALUES (");

        first  = true;
        for (Object element : command.getInsertTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(", ");
            sql.append(t.getSource().getFullExpression(this, false));

        }
        sql.append(")");

        Log.getCurrent().info(sql.toString());

        batch.add(sql.toString());
    }
    
    /**
     * Renders a value as an SQL literal: dates as quoted year-month-day with no time part, numbers
     * and booleans unquoted, anything else quoted via toString.
     */
    public String formatValue(Object value)
    {
        // This check comes first, so any Date subclass such as java.sql.Timestamp also loses its
        // time part.
        if (value instanceof Date)
        {
            return "'" + new SimpleDateFormat("yyyy-MM-dd").format(value) + "'";            
        }
        if (value instanceof Number)
            return "" + value; // no quote        
        if (value instanceof Boolean)
        {
            if (Boolean.TRUE.equals(value)) 
                return "true";
            else
                return "false";
        }
        // Quotes are doubled, so O'Neil becomes 'O''Neil'; a null value goes through
        // String.valueOf and comes out as the quoted text 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";        
    }



}
