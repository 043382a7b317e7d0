package net.sf.fenrorio.command;

import java.util.Collection;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.transformations.TableTransform;

/**
 * A standard update command
 */
public class Update implements Command {

	/**
	 * The default update type
	 */
	public static int UPDATE_UNKNOWN = 0;

	/**
	 * The table as source and destination
	 */
	public static int UPDATE_FROM_SAME_TABLE = 1;

	/**
	 * The table as source table and a second separated table as destination
	 */
	public static int UPDATE_FROM_TWO_TABLES = 2;

	/**
	 * The update table
	 */
	private Table updateTable = null;

	/**
	 * The source table
	 */
	private Table sourceTable = null;

	/**
	 * The type of this one
	 */
	private int type = UPDATE_UNKNOWN;

	/**
	 * The transformation queries
	 */
	private TableTransform transforms = new TableTransform();

	/**
	 * All of the conditions within this statement
	 */
	protected And conditions = new And();

	/**
	 * Creates a new {@code UPDATE} query.
	 */
	public Update() {
	}

	/**
	 * Creates a new {@code UPDATE} query as new instance.
	 * 
	 * @param update
	 * The instance
	 */
	public Update(Update update) {

		// Tables and type are shared references, but SET pairs and conditions are copied, so
		// editing the copy's clauses leaves this update unchanged.
		this.updateTable = update.updateTable;
		this.sourceTable = update.sourceTable;
		this.type = update.type;
		this.transforms = update.transforms.copy();
		this.conditions = update.conditions.copy();
    }

	/* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Command#copy()
	 */
	@Override
	public Update copy() {
        return new Update(this);
    }

	/**
	 * Adds an expression to the condition clause.
	 * 
	 * @param condition
	 * The condition expression
	 * @return
	 * The update query
	 */
	public Update addExpression(Expression condition) {
		this.conditions.addExpression(condition);
		return this;
	}

	/**
	 * Retrieves the type of the update query.
	 * 
	 * @return
	 * The type value
	 */
	public int getType() {
		// The type is derived on first use and cached. setType overrides it, and setting
		// UPDATE_UNKNOWN makes the next call derive it again.
		if (type == UPDATE_UNKNOWN) {
			findType();
		}
		return type;
	}

	/**
	 * Finds the type of the update query.
	 */
	private void findType() {

		// Tables are compared by reference, not equals(); two null tables count as the same table.
		// The else-if always holds when the first test fails.
		if (getUpdateTable() != getSourceTable()) {
			type = UPDATE_FROM_TWO_TABLES;
		} else if (getUpdateTable() == getSourceTable()) {
			type = UPDATE_FROM_SAME_TABLE;
		}
	}

	/**
	 * Sets the type {@code UPDATE} for this query.
	 */
	public void setType(int type) {
		this.type = type;
	}

    /**
     * Sets a value to the update, just like in "SET x = y".
     * 
     * @param updated
     * Token x
     * @param source
     * Column y
     * @return
     * This update instance
     */
    public Update set(Token updated, ColumnToken source) {
        this.transforms.set(updated, source);
        return this;
    }

	/**
	 * Sets a value to the update, just like in "SET x = y".
	 * 
	 * @param updated
	 * Column x
	 * @param source
	 * Constant value y
	 * @return
	 * This update instance
	 */
	public Update set(PhysicalColumn updated, Object source) {

        this.transforms.set(new ColumnToken(updated), new ValueToken(source));
        return this;
	}

    /**
     * Sets a value to the update, just like in "SET x = y".
     * 
     * @param updated
     * Column x
     * @param source
     * Column y
     * @return
     * This update instance
     */

    public Update set(PhysicalColumn updated, PhysicalColumn source) {
        this.transforms.set(new ColumnToken(updated), new ColumnToken(source));
        return this;
	}

	/**
	 * Sets a table transform to the SET section of the update.
	 * 
	 * @param transforms
	 * Table transform
	 * @return
	 * This update instance
	 */
	public Update set(TableTransform transforms) {
		// A whole transform may replace the SET section only before any pair is added, so earlier
		// pairs are never silently dropped. The given object is stored without copying.
		if (this.transforms.size() != 0) {
            throw new RuntimeException("transforms not empty");
        }
        this.transforms = transforms;
		return this;
	}

    /**
     * Sets a value to the update, just like in "SET x = y".
     * @param updated
     * Column x
     * @param source
     * Expression y
     * @return
     * This update instance
     */
    public Update set(PhysicalColumn updated, Token source) {
        this.transforms.set(new ColumnToken(updated), source);
        return this;
	}

    /**
     * Sets a value to the update, just like in "SET x = y".
     * @param updated
     * Expression x
     * @param source
     * Column y
     * @return
     * This update instance
     */
    public Update set(Token updated, PhysicalColumn source) {
        this.transforms.set(updated, new ColumnToken(source));
        return this;
	}

	/**
	 * Retrieves the amount of transformations used within this SET section.
	 * 
	 * @return
	 * The update count
	 */
	public int getTransformationsCount() {
        return this.transforms.size();
    }

	/**
	 * Retrieves the transformations used within this SET section.
	 * 
	 * @return
	 * The table transformation
	 */
	public TableTransform getTransformations() {
        return this.transforms;
    }

	/**
	 * Finds the update key size for the primary keys.
	 * 
	 * @return
	 * The conditions count
	 */
	public int getUpdateKeySize() {
		// This counts the conditions in the And, whatever columns they test.
		return this.conditions.getConditionsCount();
	}

	/**
	 * Finds the update table within this update.
	 * 
	 * @return
	 * The update table
	 */
	private Table findUpdateTable() {
        return this.transforms.getDestination();
	}

	/**
	 * Finds the source table within this update.
	 * 
	 * @return
	 * The source table
	 */
	private Table findSourceTable() {
        return this.transforms.getSource();
    }

	/**
	 * Retrieves the update table.
	 * 
	 * @return
	 * The update table
	 */
	public Table getUpdateTable() {
		// The table is cached on first call, so SET pairs added later do not change it. A null
		// result is looked up again on each call.
		if (this.updateTable == null) {
            this.updateTable = findUpdateTable();
        }
		return this.updateTable;
    }

	/**
	 * Retrieves the source table.
	 * 
	 * @return
	 * The source table
	 */
	public Table getSourceTable() {
		if (this.sourceTable == null) {
            this.sourceTable = findSourceTable();
        }
		return this.sourceTable;
    }

	/**
	 * Sets the alias for the given table.
	 * 
	 * @param table
	 * The table
	 * @param alias
	 * The new alias for the table
	 */
	private void setTableAlias(Table table, String alias) {
        this.transforms.setTableAlias(table, alias);
		this.conditions.setTableAlias(table, alias);
    }

	/**
	 * Sets the alias for the source table.
	 * 
	 * @param alias
	 * The new table alias
	 */
	public void setSourceTableAlias(String alias) {
		// The alias goes to both SET and WHERE so that references to the table in either clause
		// stay in step.
		setTableAlias(getSourceTable(), alias);
	}

	/**
	 * Sets the alias for the update table.
	 * 
	 * @param alias
	 * The new table alias
	 */
	public void setUpdateTableAlias(String alias) {
		setTableAlias(getUpdateTable(), alias);
	}

	/**
	 * Only WHERE values are collected here; SET values are not added.
	 */
	public void getValues(Dialect dialect, Collection list) {
		getConditionValues(dialect, list);
	}

	/**
	 * Retrieves the condition clause as string value.
	 * 
	 * @param setValue
	 * If {@code true}, sets a wildcard for every variable within the conditional statement, 
	 * otherwise value of variable is appended to statement
	 * @return
	 * The SQL code for this WHERE statement
	 */
	public final String buildConditionSQL(Dialect dialect, boolean setValue) {

		String sql = this.conditions.buildSQL(dialect, setValue);

		// With no conditions, no WHERE clause is emitted at all, so the statement applies to every
		// row.
		if (sql.length() > 0) {
			return "\nWHERE " + sql;
		}
		return "";
	}
	
	/**
	 * Finds all of the values for the conditional statement.
	 * 
	 * @param list
	 * The collection to put the conditional values in
	 */
	public void getConditionValues(Dialect dialect, Collection list) {
		this.conditions.getValues(dialect, list);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(" Update{\n");
		sb.append(this.transforms.toString());
		sb.append("\n WHERE ");
		sb.append(this.conditions.toString());
		sb.append("\n}");
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Command#readOnly()
	 */
	@Override
	public boolean readOnly() {
        return false;
    }
}
