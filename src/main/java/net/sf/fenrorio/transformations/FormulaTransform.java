package net.sf.fenrorio.transformations;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * 
 * A dynamic formula to be incorporated in a table (destination) before
 * inserting it.
 */
public abstract class FormulaTransform extends ColumnTransform
{

    private Table sourceTable;

    public FormulaTransform(PhysicalColumn destination, Table sourceTable)
    {
        // The source is a ValueToken holding 0, which keeps it non-null for copy and toString. The
        // values written are produced by compute.
        super(new ColumnToken(destination), new ValueToken(new Integer(0)));

        setSourceTable(sourceTable);
    }

    /**
     * Same as above, but the destination may be any token instead of a single column.
     */
    public FormulaTransform(Token destination, Table sourceTable)
    {
        super(destination, new ValueToken(new Integer(0)));

        setSourceTable(sourceTable);
    }

    /**
     * To be used by child classes to transform the source table and transfer
     * data to the destination table.
     * 
     * @param sourceTable
     *            Source Table
     * @param rs
     *            Data input resultSet
     * @param destination
     *            Data Destination
     */
    public abstract void compute(Table sourceTable, ResultSet rs, Result destination) throws SQLException;

    public Table getSourceTable()
    {
        return sourceTable;
    }

    public void setSourceTable(Table sourceTable)
    {
        this.sourceTable = sourceTable;
    }
}
