/*
 * Generates MySQL-flavoured SQL for the generic dialect: undecorated names, JDBC type mapping,
 * CREATE TABLE with row-count hints and partitioning, and merges split into a two-table UPDATE
 * followed by an INSERT ... SELECT guarded by NOT EXISTS. The merge and two-table update builders
 * set the source alias to S and the target alias to D on the command before rendering, because the
 * SQL text names the tables with those same letters. The constructor wires an empty storage
 * dialect and a MySQLPartitionDialect built on it, which createTableStructure later uses for the
 * partition clause. Statistics, reindexing and table descriptions only log or return an empty map.
 */
package net.sf.fenrorio.dialects.mysql;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.EmptyStorageDialect;
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.transformations.ColumnTransform;

public class MySQLDialect extends Dialect
{

    /**
     * The storage dialect must be set first, since the partition dialect is constructed from
     * getStorageDialect().
     */
    public MySQLDialect(String storageDirectory)
    {
        setStorageDialect(new EmptyStorageDialect());
        setPartitionDialect(new MySQLPartitionDialect(getStorageDialect()));
    }

    public String getTablePrefix()
    {
        return "";
    }

    public String getTableSufix()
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
     * Translates vendor error 2714 to SQL_EXISTING_OBJECT; every other code is logged and returns
     * -1.
     */
    public int getErrorCode(int vendorSpecificError)
    {
        switch (vendorSpecificError)
        {
            case 2714:
                return SQL_EXISTING_OBJECT;
            default:
                Log.getCurrent().error("Unknown SQL Server Error " + vendorSpecificError);
                return -1;
        }

    }

    /**
     * Returns null: this dialect produces no statement for ending sessions.
     */
    public String buildSessionKillerCommand()
    {

        return null;
    }

    /**
     * Builds a query whose single column cpt counts the pg_tables rows whose tablename matches the
     * given name under LIKE, so % or _ in the name act as wildcards.
     */
    public String isTableExists(String tableName)
    {
       return
         " SELECT count(*) as cpt from pg_tables where tablename like '"+tableName+"'" ;
         

    }


    /**
     * Maps a java.sql.Types code to a type name, for example INTEGER to int4, BIGINT to int8, and
     * both TINYINT and SMALLINT to int2. Codes with no case, including LONGVARCHAR, leave type
     * null and raise a DialectException naming the numeric code.
     */
    public String getTypeName(int typeCode, String name)  throws DialectException
    {
       String type = null;
       switch (typeCode)
       {
            case Types.BIT:
                type = "NUMERIC";
                break;
            case Types.BOOLEAN:
                type = "BOOLEAN";
                break;
            case Types.TINYINT:
                type = "int2";
                break;
            case Types.SMALLINT:
                type = "int2";
                break;
            case Types.INTEGER:
                type = "int4";
                break;
            case Types.BIGINT:
                type = "int8";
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
            throw new DialectException(typeCode + " not recognised");
        return type;

    }

     /**
      * Adds IDENTITY after the column type for auto-increment columns unless forceNullable is set.
      */
     protected void appendAdditionalTypeInfo(PhysicalColumn column, boolean forceNullable, StringBuffer sb )
     {
         if (!forceNullable && column.isAutoIncrement()) sb.append(" IDENTITY");
     }


   /**
    * The update goes into the batch before the insert, so it touches only rows that already
    * existed; the insert then adds the source rows that still have no match.
    */
   public void buildPreparedStatementSQL(Merge command, SQLBatch batch)
    {

        
        Table update = command.getUpdateTable();
        Table source = command.getSourceTable();
       
        // The aliases are set before either builder runs, so the condition and column expressions
        // the command renders refer to S and D, the names the builders give the tables.
        command.setSourceTableAlias("S");
        command.setUpdateTableAlias("D");

        batch.add(buildMergeUpdate(command, update, source).toString());

        batch.add(buildMergeInsert(command, update, source).toString());

    }



   /**
    * Produces UPDATE target D, source S SET ... WHERE condition, a multi-table update that assigns
    * each update mapping. With an empty condition no WHERE is written, and every target row is
    * paired with every source row.
    */
   private StringBuffer buildMergeUpdate(Merge command, Table update, Table source)
   {

        StringBuffer sql = new StringBuffer();


        // S for source table
        // D for destination table
        sql.append(" UPDATE ");
        sql.append(update.getName());
        sql.append(" D ,");
        sql.append(source.getName());
        sql.append(" S ");


        sql.append(" SET \n  ");
        //On construoit la première partie de la requete
        boolean first  = true;
        for (Object element : command.getUpdateTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(",\n  ");
            sql.append(t.getDestination().getFullExpression(this, false));
            sql.append(" = ");
            sql.append(t.getSource().getFullExpression(this, false));
        }

         String cond = command.buildConditionSQL(this, false);
        if (cond.length()>0)
            sql.append("\nWHERE " + cond);

        return sql;
   }

   /**
    * Produces INSERT INTO target(columns) SELECT sources FROM source S WHERE NOT EXISTS (SELECT *
    * FROM target D WHERE condition), so only source rows with no matching target row are copied.
    * Both lists use the plain expressions, in the same mapping order.
    */
   private StringBuffer buildMergeInsert(Merge command, Table update, Table source)
   {


        StringBuffer sql = new StringBuffer();

        sql.append(" INSERT INTO  ");
        sql.append( update.getName());
        sql.append("(");

        //On construoit la première partie de la requete

        boolean first  = true;
        for (Object element : command.getInsertTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(", ");
            sql.append(t.getDestination().getExpression(this, false));
        }
        sql.append(")\n SELECT ");


        first  = true;
        for (Object element : command.getInsertTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(", ");
            sql.append(t.getSource().getExpression(this, false));
        }
                sql.append(" \n FROM ");

        sql.append(source.getName());
        sql.append(" S WHERE NOT EXISTS (SELECT * FROM ");
        sql.append(update.getName());
        sql.append(" D ");


        // With an empty condition the subquery has no WHERE, so rows are inserted only while the
        // target table is empty.
        String cond = command.buildConditionSQL(this, false);
        if (cond.length()>0)
            sql.append("\nWHERE " + cond);
        sql.append(")");
        return sql;

   }


   /**
    * Has the same UPDATE D, S shape as the merge update, but the condition SQL is appended
    * directly after the SET list, and the statement is added together with its parameter values.
    */
   protected void buildUpdateFrom2Tables(Update command, SQLBatch batch)
    {

        Table update = command.getUpdateTable();
        Table source = command.getSourceTable();

        command.setSourceTableAlias("S");
        command.setUpdateTableAlias("D");

                StringBuffer sql = new StringBuffer();

        sql.append(" UPDATE ");
        sql.append( update.getName());
        sql.append(" D ,");
        sql.append(source.getName());
        sql.append(" S ");



        sql.append(" SET \n  ");
        //On construoit la première partie de la requete
        boolean first  = true;
        for (Object element : command.getTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            if (first) first = false; else sql.append(",\n  ");
            sql.append(t.getDestination().getFullExpression(this, false));
            sql.append(" = ");
            sql.append(t.getSource().getFullExpression(this, false));
        }

        sql.append(command.buildConditionSQL(this, false));


        // The values are gathered after the text is built, in the order they appear in it.
        Collection values = getValuesUpdateFrom2Tables(command);
        batch.add(sql.toString(), values);
    }


   /**
    * Collects bound values into a list: for each mapping the destination's values and then the
    * source's, and finally the condition's. This matches the left-to-right order of the SET list
    * and the condition.
    */
   private Collection getValuesUpdateFrom2Tables(Update command)
   {

       List list  = new ArrayList();

       command.setSourceTableAlias("S");
       command.setUpdateTableAlias("D");
       for (Object element : command.getTransformations().getMappings())
        {
            ColumnTransform t = (ColumnTransform) element;
            t.getDestination().getValues(this, list);
            t.getSource().getValues(this, list);
        }

       command.getConditionValues(this, list);

       return list;


   }

     /**
      * Deletes target rows joined to source rows on equal primary key columns. The tables are
      * taken from the first element of each collection, so an empty collection throws
      * NoSuchElementException.
      */
     public void buildRemoveExisting(Collection toBeUpdated, Collection source, SQLBatch batch)
     {
         Table updatedTable  = ((Column)toBeUpdated.iterator().next()).getTable();
         Table sourceTable  = ((Column)source.iterator().next()).getTable();
         StringBuffer sql = new StringBuffer();

         sql.append(" DELETE ");
         sql.append(updatedTable.getName());
         sql.append(" FROM ");
         sql.append(updatedTable.getName());
         sql.append(" S INNER JOIN ");
         sql.append(sourceTable.getName());
         sql.append(" D ON \n ");
         boolean first  = true;
         for (Iterator  it = toBeUpdated.iterator(); it.hasNext(); )
         {
             PhysicalColumn c = (PhysicalColumn) it.next();

             // Only primary key columns enter the join, chained with AND.
             if (c.isPrimaryKey())
             {
                if (first) first = false; else sql.append(" \n AND ");
                sql.append(" D.");
                sql.append(c.getName());
                sql.append(" = S.");
                sql.append(c.getName());
             }
         }
         batch.add(sql.toString());
     }
     
     
     
     
    /**
     * Returns SUBSTRING for SUBSTRING and + for CONCAT; any other command code throws a
     * RuntimeException.
     */
    public String getCommandSQL(int command)
    {
        switch (command)
        {
            case SUBSTRING:
                    return "SUBSTRING";
            case CONCAT:
                    return "+";
            default:
                    throw new RuntimeException("Command SQL not found " + command);

        }

    }

    /**
     * Only logs an error; nothing is added to the batch.
     */
    public void calculateStatistics(    String table,String schema, boolean indexOrganized, boolean full, SQLBatch batch) throws DialectException
    {
       Log.getCurrent().error("Statistic not implemented");

    }

     /**
      * Like calculateStatistics, this only logs.
      */
     public void reindex(String table, String schema,  SQLBatch batch) throws DialectException
     {
               Log.getCurrent().error("Reindex not implemented");
     }

     
     
     /**
      * Builds the column list through buildTableStructureHeader and closes it, then appends MySQL
      * table options and partitioning before adding the statement as a table creation.
      */
     public void createTableStructure(Table table, boolean forceNullable, boolean temporaryTable, SQLBatch batch, boolean ignoreIdentity) throws DialectException
     {
       StringBuffer sb = new StringBuffer();
       buildTableStructureHeader(table, forceNullable, sb, false, null );


       

       sb.append(" ) \n ");
       
       int rows = table.getSizeEstimation();

       // Row hints apply above 1000 estimated rows: MIN_ROWS is the estimate and MAX_ROWS is five
       // thirds of it, so 3000 gives MIN_ROWS=3000 MAX_ROWS=5000, while 1000 or fewer adds no
       // options.
       if (rows > 1000)
       {
            int minRows = rows;
            int maxRows = (rows * 5) / 3;


          sb.append(" MIN_ROWS=" + minRows + " ");
          sb.append(" MAX_ROWS=" + maxRows + " ");
          sb.append(" PACK_KEYS=1  ");
       }


       //PARTITION
       if (!temporaryTable  && table.getPartition()!=null)
       {
            // The partition clause is skipped for temporary tables and for tables without
            // partition metadata.
            sb.append(getPartitionDialect().generatePartitionTable(table, null));
       }
       

       batch.add(sb.toString(), SQLBatch.TYPE.TYPE_TABLE_CREATION);
       // Primary key indexes and constraints follow the table creation in the batch. They are
       // skipped when columns are forced nullable or when the table's structural data marks it
       // index organized.
       if (!forceNullable && (table.getStructuralData()==null || !table.getStructuralData().isIndexOrganized()) )
       {
         //Creation des relations  (Clef primaires)
         createTablePrimaryKeysIndexes(table, temporaryTable, batch);
         createTablePrimaryKeys(table, batch);
       }

       
       
     }


    /**
     * Returns a new empty map without querying the data source.
     */
    public Map<String, String> getDescription(SQLSource dataSource, String tableName) throws PlainSQLException, ConnectionException
    {
        return new HashMap<String, String>();

    }
}
