/*
 * Supplies SQL Server rules for SQL generation: bracket-quoted columns, dbo.-prefixed tables,
 * java.sql.Types to T-SQL type names, vendor error translation, and the statements for merge,
 * update-from-join and delete-existing, which it appends to an SQLBatch. A merge becomes two
 * statements: an UPDATE that joins target D with source S, then an INSERT ... SELECT of source
 * rows that have no match. Both use the command's condition SQL. A non-empty database directory
 * installs storage and partition dialects that write ON clauses. Statistics and reindex only log,
 * and the description is an empty map.
 */
package net.sf.fenrorio.dialects.sqlserver;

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
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.transformations.ColumnTransform;

public class SQLServerDialect extends Dialect {
 

    /**
     * Installs neither a storage nor a partition dialect.
     */
    public SQLServerDialect( ) 
    {
    }

    public SQLServerDialect( String dataBaseDirectory ) {
    	
    	// A null or empty directory skips both. The storage dialect must be set first because the
    	// partition dialect is built from getStorageDialect().
    	if ( dataBaseDirectory != null && dataBaseDirectory.length() != 0 ) {
    		setStorageDialect( new SQLServerStorageDialect( dataBaseDirectory ) );
    		setPartitionDialect( new SQLServerPartitionDialect( getStorageDialect() ) );
    	}
	}

	protected String getTablePrefix() 
	{
		return "dbo.";
	}

	protected String getColumnSuffix() 
	{
		return "]";
	}

	protected String getColumnPrefix() 
	{
		return "[";
	}

    


	/**
	 * transform vendor error code
	 */
	public int getErrorCode( int vendorSpecificError )
	{
		if ( vendorSpecificError == 2714 )
		{ 
			// ok table already exist
			return SQL_EXISTING_OBJECT;
		}
		// Every other code is logged and returned as -1, so callers can't tell unknown codes
		// apart.
		Log.getCurrent().error( "Unknown SQL Server Error " + vendorSpecificError );
		return -1;
	}


	/**
	 * String.valueOf turns a null name into the text "null", so the query looks for an object of
	 * that name instead of throwing; the count comes back in column cpt.
	 */
	public String isTableExists( String tableName ) 
	{
		// quotes are doubled so the name stays inside the string literal
		return " SELECT count(*) as cpt FROM sysobjects WHERE name = '" + String.valueOf( tableName ).replace( "'", "''" ) + "'";
	}


	/**
	 * Return type of column depending on Vendor
	 */
	public String getTypeName( int typeCode, String name ) throws DialectException 
	{
		// Stays null for any code not listed, which ends in a DialectException; e.g. Types.BLOB
		// (2004) for column photo gives "2004 not recognised for photo". Several codes collapse:
		// LONGVARCHAR to VARCHAR, DOUBLE to DECIMAL, DATE and TIMESTAMP to DATETIME.
		String type = null;

		// Type as defined in java.sql.Types
		switch( typeCode ) 
		{
		case Types.BIGINT:
			type = "BIGINT";
			break;
		case Types.DECIMAL:
			type = "DECIMAL";
			break;
		case Types.BIT:
			type = "BIT";
			break;

		case Types.LONGVARCHAR:
		case Types.VARCHAR:
			type = "VARCHAR";
			break;

		case Types.BINARY:
			type = "BINARY";
			break;
		case Types.VARBINARY:
			type = "VARBINARY";
			break;

		case Types.CHAR:
			type = "CHAR";
			break;
		case Types.NUMERIC:
			type = "NUMERIC";
			break;
		case Types.TINYINT:
			type = "TINYINT";
			break;
		case Types.SMALLINT:
			type = "SMALLINT";
			break;
		case Types.INTEGER:
			type = "INTEGER";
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
		case Types.DATE:
			type = "DATETIME";
			break;
		case Types.BOOLEAN:
			type = "BOOLEAN";
			break;
		case Types.TIMESTAMP:
			type = "DATETIME";
			break;
		case Types.TIME:
			type = "TIME";
			break;
		case Types.CLOB:
			type = "CLOB";
			break;
		}

		// echec
		if ( type == null ) 
		{
			throw new DialectException( typeCode + " not recognised for " + name );
		}

		return type;
	}

	
    protected void appendAdditionalTypeInfo( PhysicalColumn column, boolean forceNullable, StringBuffer sb) 
    {
        // IDENTITY is added only when nullability isn't forced; a forced-nullable auto-increment
        // column gets no IDENTITY.
        if ( ! forceNullable && column.isAutoIncrement() ) 
        {
            sb.append(" IDENTITY");
        }
    }


    /**
     * Only DATE, BIT and TINYINT are written without a size; every other code, TIMESTAMP included,
     * is treated as sized.
     */
    protected boolean hasTypeSize( int type ) 
    {
        if(type == Types.DATE) return false;
        if(type == Types.BIT) return false;
        if(type == Types.TINYINT) return false;
        return true;
    }

	
	public void buildPreparedStatementSQL( Merge command, SQLBatch batch ) 
	{
		Table update = command.getUpdateTable();
		Table source = command.getSourceTable();
		// Aliases are set before the null checks, so a failing command is still left with S and D;
		// the statements built below name the tables S and D in their FROM clauses.
		command.setSourceTableAlias( "S" );
		command.setUpdateTableAlias( "D" );
		
		if ( update == null ) 
		{
			throw new RuntimeException("Unable to find update table");
		}
		if ( source == null ) 
		{ 
			throw new RuntimeException("Unable to find source table");
		}
			
		// The update runs first so it touches only rows already in the target; if the insert ran
		// first, its new rows would be updated again.
		batch.add( buildMergeUpdate( command, update, source ).toString() );
		
		batch.add( buildMergeInsert( command, update, source ).toString() );
	}

	
	/**
	 * Writes destination = source pairs joined by commas, then FROM target D and source S, with
	 * WHERE added only when the condition SQL is non-empty.
	 */
	protected StringBuffer buildMergeUpdate( Merge command, Table update, Table source ) 
	{
		StringBuffer sql = new StringBuffer();

		// sql for UPDATE
		sql.append(" UPDATE ");
		sql.append( update.getName() );
		sql.append(" SET \n  ");

		// Set
		boolean first = true;
		for ( Iterator i = command.getUpdateTransformations().getMappings().iterator(); i.hasNext(); ) 
		{
			ColumnTransform t = (ColumnTransform)i.next();
			if (first ) 
			{ 
				first = false; 
			}
			else 
			{ 
				sql.append(",\n  "); 
			}
			sql.append( t.getDestination().getExpression( this, false ) );

			sql.append(" = ");

			sql.append( t.getSource().getFullExpression( this, false ) );
		}
		
		sql.append(" \n FROM ");
		sql.append( update.getName() );
		sql.append(" D ,");
		sql.append( source.getName() );
		sql.append(" S ");
		
		// condition
		String cond = command.buildConditionSQL( this, false );
		if ( cond.length() > 0 ) 
		{
			sql.append("\nWHERE " +  cond); 
		}
		
		return sql;
	}
	
	/**
	 * Both loops walk the same insert mappings in the same order, so the Nth target column lines
	 * up with the Nth selected source expression.
	 */
	protected StringBuffer buildMergeInsert( Merge command, Table update, Table source ) 
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append(" INSERT INTO  " );
		sql.append( update.getName() );
		sql.append("(");
		boolean first = true;
		for ( Iterator i = command.getInsertTransformations().getMappings().iterator(); i.hasNext(); ) 
		{
			ColumnTransform t = (ColumnTransform)i.next();
			if ( first ) 
			{ 
				first = false; 
			}
			else 
			{ 
				sql.append(", "); 
			}
			sql.append(t.getDestination().getExpression( this, false ));
		}
		sql.append(")\n SELECT ");
		
		first = true;
		for ( Iterator i = command.getInsertTransformations().getMappings().iterator(); i.hasNext(); ) 
		{
			ColumnTransform t = (ColumnTransform)i.next();
			if ( first )
			{ 
				first = false; 
			}
			else 
			{ 
				sql.append(", "); 
			}
			sql.append( t.getSource().getExpression( this, false ) );
		}
		
		sql.append(" \n FROM ");
		sql.append( source.getName() );
		sql.append(" S WHERE NOT EXISTS (SELECT * FROM ");
		sql.append( update.getName() );
		sql.append( " D ");

		// condition
		String cond = command.buildConditionSQL( this, false );
		if ( cond.length() > 0 ) 
		{
			sql.append("\nWHERE " +  cond); 
		}
		sql.append(")");
		
		return sql;
	}

	
	/**
	 * Same UPDATE ... FROM shape as the merge update, but sent with bound values and the condition
	 * SQL appended exactly as the command returns it.
	 */
	protected void buildUpdateFrom2Tables( Update command, SQLBatch batch )
	{
		Table update = command.getUpdateTable();
		Table source = command.getSourceTable();
		command.setSourceTableAlias( "S" );
		command.setUpdateTableAlias( "D" );
		
		StringBuffer sql = new StringBuffer();
		// sql for UPDATE
		sql.append(" UPDATE ");
		sql.append( update.getName() );
		sql.append(" SET \n  ");

		// set
		boolean first = true;
		for ( Iterator i = command.getTransformations().getMappings().iterator(); i.hasNext(); ) 
		{
			ColumnTransform t = (ColumnTransform)i.next();
			if ( first ) 
			{ 
				first = false; 
			}
			else 
			{ 
				sql.append(",\n  ");
			}
			sql.append( t.getDestination().getExpression( this, false ) );

			sql.append(" = ");

			sql.append( t.getSource().getFullExpression( this, false ) );
		}
		
		sql.append(" \n FROM ");
		sql.append( update.getName() );
		sql.append(" D ,");
		sql.append( source.getName() );
		sql.append(" S ");

		sql.append( command.buildConditionSQL( this, false ) );

		batch.add( sql.toString(), getValuesUpdateFrom2Tables( command ) );
	}
	
	
	/**
	 * Values are gathered in the order their placeholders appear: for each mapping the destination
	 * values, then the source values, then the condition values.
	 */
	private Collection getValuesUpdateFrom2Tables( Update command ) 
	{
		List list = new ArrayList();
		
		// Aliases are set again so this method gives the same values when called on its own.
		command.setSourceTableAlias( "S" );
		command.setUpdateTableAlias( "D" );
		
		for ( Iterator i = command.getTransformations().getMappings().iterator(); i.hasNext(); ) 
		{
			ColumnTransform t = (ColumnTransform)i.next();
			t.getDestination().getValues( this, list );
			t.getSource().getValues( this, list );
		}
		
		// conditions
		command.getConditionValues( this, list );
		
		return list;
	}
	

	
	public void buildRemoveExisting( Collection toBeUpdated, Collection source, SQLBatch batch ) 
	{

		// Each table is read from the first column of its collection, so an empty collection
		// throws NoSuchElementException.
		final Table updatedTable = ((Column)toBeUpdated.iterator().next()).getTable();
		final Table sourceTable = ((Column)source.iterator().next()).getTable();
		
		StringBuffer sql = new StringBuffer();

		// sql for DELETE
		sql.append(" DELETE ");
		sql.append( updatedTable.getName() );
		sql.append(" FROM ");
		sql.append( updatedTable.getName() );
		// Here the updated table is aliased S and the source D, the reverse of the merge
		// statements.
		sql.append(" S INNER JOIN ");
		sql.append( sourceTable.getName() );
		sql.append(" D ON \n ");

		boolean first = true;
		for ( Iterator i = toBeUpdated.iterator(); i.hasNext(); ) 
		{
			net.sf.fenrorio.interfaces.PhysicalColumn c = (net.sf.fenrorio.interfaces.PhysicalColumn)i.next();
			// Only primary-key columns join the tables; keys id and line give D.id = S.id AND
			// D.line = S.line.
			if ( c.isPrimaryKey() ) 
			{
				if ( first ) 
				{ 
					first = false; 
				}
				else 
				{
					sql.append(" \n AND ");
				}

				sql.append(" D.");
				sql.append( c.getName() );
				sql.append(" = S.");
				sql.append( c.getName() );
			}
		}    
		
		batch.add( sql.toString() );
	}

	public String getCommandSQL( int command ) 
	{
		switch( command ) 
		{
			case SUBSTRING: return "SUBSTRING"; // substring function
			// SQL Server concatenates strings with the + operator, not a function.
			case CONCAT: return "+"; // string concatenation
		}
		// Any command other than SUBSTRING and CONCAT fails at runtime.
		throw new RuntimeException( "Command SQL not found " + command );
	}

	public void calculateStatistics( String table, String schema, boolean indexOrganized, boolean full, SQLBatch batch ) throws DialectException 
	{
		// Nothing is added to the batch, so callers get no statements, only a log entry.
		Log.getCurrent().error( "Statistic not implemented" );
	}

	@Override
	public void reindex(String table, String schema, SQLBatch batch ) throws DialectException {
		Log.getCurrent().error( "Reindex not implemented" );
	}

	@Override
	public Map<String, String> getDescription(SQLSource dataSource, String tableName) throws PlainSQLException,
			ConnectionException {
		// The data source is never queried.
		return new HashMap<>();
	}
}
