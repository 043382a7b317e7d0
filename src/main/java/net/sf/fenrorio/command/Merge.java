/*
 * Builds the description of a merge between a source table and an updated table. Key columns
 * become Equals conditions joined by one And, every column gets an insert mapping from its source
 * counterpart, and non-key columns may get update mappings. One constructor reads each column's
 * merge type, while the other applies a single ETL operation to every column that is not excluded.
 * The update and source tables are derived from the update transforms when they are unset.
 */
package net.sf.fenrorio.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.expressions.operations.Add;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.ETL;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.transformations.TableTransform;

public class Merge implements Command {

    private TableTransform updateTransforms = new TableTransform();
    private TableTransform insertTransforms = new TableTransform();

    protected And conditions = new And();

    /**
     * Neither setup path assigns these two fields, so they start null and are filled by the lazy
     * getters or by the copy constructor.
     */
    private Table updateTable = null;
    private Table sourceTable = null;

    /**
     * Grows with each addEqualsFromColumns call and stays null until the first key is added.
     */
    private PhysicalColumn[] keys;

    private boolean preferUsingUpsertWhenAvaillable = true;

    public Merge() {

    }

    @Override
    public Merge copy() {
        return new Merge(this);
    }

    /**
     * Each non-key column's update comes from its own getMergeType; when no keys are passed, the
     * columns' primary-key flags pick the keys.
     */
    public Merge(Table updatedTable, Table sourceTable, Column... primaryKeys) {
        setupFromAnnotations(updatedTable, sourceTable, primaryKeys);
    }

    /**
     * A null exclusion set counts as empty. INSERT_OR_UPDATE maps non-key columns to the source
     * value and INSERT_OR_ADD to current plus source; any other process type throws before any
     * mapping is made.
     */
    public Merge(Table updatedTable, Table sourceTable, ETL.ProcessType etlType, Set<Column> columnsNotToBeUpdated, Column... primaryKeys) {

        if (columnsNotToBeUpdated == null) {
            columnsNotToBeUpdated = Collections.emptySet();
        }

        if (etlType == ETL.ProcessType.INSERT_OR_UPDATE) {
            setupFromPk(updatedTable, sourceTable, ETL.Operation.UPDATE_VALUE, columnsNotToBeUpdated, primaryKeys);
        } else if (etlType == ETL.ProcessType.INSERT_OR_ADD) {
            setupFromPk(updatedTable, sourceTable, ETL.Operation.ADD_VALUE, columnsNotToBeUpdated, primaryKeys);
        } else {
            throw new RuntimeException("This mode " + etlType + " is not implemented");
        }

    }

    /**
     * Conditions and both transform sets are copied, so the copy can be edited alone; the tables
     * and the keys array are shared.
     */
    public Merge(Merge merge) {
        this.updateTable = merge.updateTable;
        this.sourceTable = merge.sourceTable;
        this.conditions = merge.conditions.copy();
        this.updateTransforms = merge.updateTransforms.copy();
        this.insertTransforms = merge.insertTransforms.copy();
        this.keys = merge.keys;
        this.preferUsingUpsertWhenAvaillable = merge.preferUsingUpsertWhenAvaillable;
    }

    /**
     * Key columns are resolved through updatedTable.getColumn before the contains test. A non-key
     * column gets an update of the source value for UPDATE_VALUE or of current plus source for
     * ADD_VALUE, and no update for any other or null merge type.
     */
    private void setupFromAnnotations(Table updatedTable, Table sourceTable, Column... keyColumns) {

        Set<Column> pks = new HashSet<Column>();

        for (Column c : keyColumns) {
            pks.add(updatedTable.getColumn(c));
        }

        for (PhysicalColumn c : updatedTable.getColumns()) {

            boolean isKey = false;
            // A non-empty key list overrides primary-key flags entirely: passing column B on a
            // table whose primary key is A makes B the only key, and A is then treated as an
            // ordinary column.
            if (pks.size() > 0) {
                if (pks.contains(c)) {
                    isKey = true;
                }
            } else {
                isKey = c.isPrimaryKey();
            }

            if (isKey) {
                addEqualsFromColumns(updatedTable, sourceTable, c);
                setForInsert(c, sourceTable.getColumn(c));
            } else {

                setForInsert(c, sourceTable.getColumn(c));

                if (c.getMergeType() != null) {
                    switch (c.getMergeType()) {
                        case ADD_VALUE:
                            setForUpdate(c, new Add(c, sourceTable.getColumn(c)));
                            break;
                        case UPDATE_VALUE:
                            setForUpdate(c, sourceTable.getColumn(c));
                            break;
                        default:
                            //nothing
                    }
                }
            }
        }
    }

    /**
     * Resolves keys the same way as setupFromAnnotations but ignores per-column merge types: every
     * non-key column outside the exclusion set gets the source value for UPDATE_VALUE and current
     * plus source for any other operation.
     */
    private void setupFromPk(Table updatedTable, Table sourceTable, ETL.Operation etlType, Set<Column> columnsNotToBeUpdated, Column... primaryKeys) {

        Set<Column> pks = new HashSet<>();

        for (Column c : primaryKeys) {
            pks.add(updatedTable.getColumn(c));
        }

        // Exclusions are resolved through updatedTable as well, so contains below compares against
        // what getColumn returns rather than the caller's objects.
        columnsNotToBeUpdated = retrieveColumns(updatedTable, columnsNotToBeUpdated);

        for (PhysicalColumn c : updatedTable.getColumns()) {

            boolean isKey = false;
            if (pks.size() > 0) {
                if (pks.contains(c)) {
                    isKey = true;
                }
            } else {
                isKey = c.isPrimaryKey();
            }

            if (isKey) {
                addEqualsFromColumns(updatedTable, sourceTable, c);
                setForInsert(c, sourceTable.getColumn(c));
            } else {

                setForInsert(c, sourceTable.getColumn(c));

                // Excluded columns keep their insert mapping; only their update is skipped.
                if (columnsNotToBeUpdated.contains(c)) {
                    //ignore
                } else {
                    if (etlType == ETL.Operation.UPDATE_VALUE) {
                        setForUpdate(c, sourceTable.getColumn(c));
                    } else {
                        setForUpdate(c, new Add(c, sourceTable.getColumn(c)));
                    }
                }
            }
        }
    }

    private Set<Column> retrieveColumns(Table updatedTable, Set<Column> columnsNotToBeUpdated) {
        Set<Column> local = new HashSet<Column>();
        for (Column c : columnsNotToBeUpdated) {
            local.add(updatedTable.getColumn(c));
        }
        return local;
    }

    /**
     * One Equals per key, with table1's column on the left. keys gathers the columns of every
     * call; setup calls it once per key column, so afterwards it holds all the key columns.
     */
    public Merge addEqualsFromColumns(Table table1, Table table2, PhysicalColumn... keys) {
        // A fresh array is built instead of writing into the existing one, so a keys array shared
        // with a copy is never altered.
        this.keys = this.keys == null ? keys : Stream.concat(Arrays.stream(this.keys), Arrays.stream(keys)).toArray(PhysicalColumn[]::new);

        for (PhysicalColumn c : keys) {
            addExpression(new Equals(table1.getColumn(c), table2.getColumn(c)));
        }
        return this;
    }

    public PhysicalColumn[] getKeys() {
        return keys;
    }

    /**
     * Visible only to this package and subclasses; other callers add conditions through
     * addEqualsFromColumns.
     */
    protected Merge addExpression(Expression condition) {
        conditions.addExpression(condition);
        return this;
    }

    public Merge setForUpdate(Token updated, ColumnToken source) {
        updateTransforms.set(updated, source);
        return this;
    }

    /**
     * Overloads are picked by static argument type, so a column or token held in an Object
     * variable lands here and is wrapped as a constant ValueToken.
     */
    public Merge setForUpdate(PhysicalColumn updated, Object source) {
        updateTransforms.set(new ColumnToken(updated), new ValueToken(source));
        return this;
    }

    public Merge setForUpdate(PhysicalColumn updated, PhysicalColumn source) {
        updateTransforms.set(new ColumnToken(updated), new ColumnToken(source));
        return this;
    }

    /**
     * Replacing the whole set is allowed only while no update mapping exists, so earlier mappings
     * are never silently dropped; the given object is stored as is, not copied.
     */
    public Merge setForUpdate(TableTransform transforms) {
        if (updateTransforms.size() != 0) {
            throw new RuntimeException("transforms not empty");
        }
        updateTransforms = transforms;
        return this;
    }

    public Merge setForUpdate(PhysicalColumn updated, Token source) {
        updateTransforms.set(new ColumnToken(updated), source);
        return this;
    }

    public Merge setForUpdate(Token updated, PhysicalColumn source) {
        updateTransforms.set(updated, new ColumnToken(source));
        return this;
    }

    public Merge setForInsert(Token updated, ColumnToken source) {
        insertTransforms.set(updated, source);
        return this;
    }

    public Merge setForInsert(PhysicalColumn updated, Object source) {
        insertTransforms.set(new ColumnToken(updated), new ValueToken(source));
        return this;
    }

    public Merge setForInsert(PhysicalColumn updated, PhysicalColumn source) {
        insertTransforms.set(new ColumnToken(updated), new ColumnToken(source));
        return this;
    }

    /**
     * Uses the same guard as for updates: it throws once any insert mapping exists.
     */
    public Merge setForInsert(TableTransform transforms) {
        if (insertTransforms.size() != 0) {
            throw new RuntimeException("transforms not empty");
        }
        insertTransforms = transforms;
        return this;
    }

    public Merge setForInsert(PhysicalColumn updated, Token source) {
        insertTransforms.set(new ColumnToken(updated), source);
        return this;
    }

    public Merge setForInsert(Token updated, PhysicalColumn source) {
        insertTransforms.set(updated, new ColumnToken(source));
        return this;
    }

    public TableTransform getUpdateTransformations() {
        return updateTransforms;
    }

    public TableTransform getInsertTransformations() {
        return insertTransforms;
    }

    private Table findUpdateTable() {
        return updateTransforms.getDestination();
    }

    private Table findSourceTable() {
        return updateTransforms.getSource();
    }

    /**
     * Filled from the update transforms on the first call that finds it null and then cached, so
     * later update mappings no longer change the result.
     */
    public Table getUpdateTable() {
        if (updateTable == null) {
            updateTable = findUpdateTable();
        }

        return updateTable;
    }

    /**
     * Also derived from the update transforms, not the insert ones, and cached the same way.
     */
    public Table getSourceTable() {
        if (sourceTable == null) {
            sourceTable = findSourceTable();
        }

        return sourceTable;
    }

    public void setSourceTableAlias(String alias) {
        setTableAlias(getSourceTable(), alias);
    }

    /**
     * Applies the alias to the update transforms, the insert transforms and the conditions
     * together, so all three refer to the table by the same alias.
     */
    private void setTableAlias(Table table, String alias) {
        updateTransforms.setTableAlias(table, alias);
        insertTransforms.setTableAlias(table, alias);
        conditions.setTableAlias(table, alias);
    }

    public void setUpdateTableAlias(String alias) {
        setTableAlias(getUpdateTable(), alias);
    }

    public void getValues(Dialect dialect, Collection list) {
        getConditionValues(dialect, list);
    }

    /**
     * Returns the bare And expression; unlike Delete, no WHERE keyword is prefixed.
     */
    public final String buildConditionSQL(Dialect dialect, boolean setValue) {
        return conditions.buildSQL(dialect, setValue);
    }

    public void getConditionValues(Dialect dialect, Collection list) {
        conditions.getValues(dialect, list);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(" Merge{\n");
        sb.append(updateTransforms.toString());
        sb.append("\n WHERE ");
        sb.append(conditions.toString());
        sb.append("\n}");
        return sb.toString();
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    public boolean isPreferUsingUpsertWhenAvaillable() {
        return preferUsingUpsertWhenAvaillable;
    }

    public void setPreferUsingUpsertWhenAvaillable(boolean preferUsingUpsertWhenAvaillable) {
        this.preferUsingUpsertWhenAvaillable = preferUsingUpsertWhenAvaillable;
    }
}
