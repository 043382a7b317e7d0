package net.sf.fenrorio.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.CommandMeta;
import net.sf.fenrorio.command.InsertFromSelect;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.exceptions.OrmException;
import net.sf.fenrorio.expressions.operations.Add;
import net.sf.fenrorio.expressions.tokens.Sum;
import net.sf.fenrorio.factories.ViewOptimizer;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * Builds the SQL that fills a cube's materialized views. Each view is fed from the best source
 * already fed, either directly or through a temporary table that is then merged into the view.
 */
public class CubeFeed {
    /**
     * Full completion of queries batches to run Cube construction
     * 
     * @param dialect
     * @param cube
     * @param bestSource
     * @param ddlCreation
     * @param ddlDrop
     * @param populate
     * @throws OrmException
     */
    public static void feedCubeAggregations(final Dialect dialect,
            final Cube cube,
            final Table bestSource,
            final SQLBatch ddlCreation,
            final SQLBatch ddlDrop,
            final SQLBatch populate) throws OrmException {
        feedCubeAggregations(dialect, cube, bestSource, false, ddlCreation,
                ddlDrop, populate);
    }

    /**
     * Full completion of queries batches to run Cube construction.Use
     * optionally directly insertable aggregates without temporary table
     * 
     * @param dialect
     * @param cube
     * @param bestSource
     * @param directInsert
     *            : if true already filled aggregates are used for other
     *            aggregates creation
     * @param ddlCreation
     * @param ddlDrop
     * @param populate
     * @throws OrmException
     */
    public static void feedCubeAggregations(final Dialect dialect,
            final Cube cube,
            final Table bestSource,
            final boolean directInsert,
            final SQLBatch ddlCreation,
            final SQLBatch ddlDrop,
            final SQLBatch populate) throws OrmException {
        // Map source to each materialized view to be feed
        final LinkedHashMap<MaterializedView, Table> viewsDependancies = buildViewsDependencies(
                cube, dialect);
        // Map table or view comes from temporary table
        final HashMap<Table, Table> viewsTempName = new HashMap<Table, Table>();
        // The cube itself is read through bestSource, so views whose best source is the cube read
        // from bestSource.
        viewsTempName.put(cube, bestSource);

        final List<Table> tempTablesToDrop = new ArrayList<Table>();
        // Views are fed in cube order. A view can use another view as its source only if that view
        // was fed earlier in this loop, because viewsTempName is filled as the loop goes.
        for (final MaterializedView view : cube.getMaterializedViews()) {
            final Table tempTable = feedCubeAggregations(dialect, view,
                    bestSource,
                    directInsert,
                    viewsDependancies,
                    viewsTempName, ddlCreation, populate);
            if (tempTable != null) {
                tempTablesToDrop.add(tempTable);
            }
        }
        // Drops go into ddlDrop, separate from populate, so the caller can run them after populate
        // has used the temporary tables.
        for (final Table table : tempTablesToDrop) {
            dialect.dropTable(table, ddlDrop, false);
        }

    }

    /**
     * Map for each materialized view or table its best source on cube
     * 
     * @param cube
     * @param dialect
     * @return a map of each aggregate view to its best source
     */
    public static LinkedHashMap<MaterializedView, Table> buildViewsDependencies(
            final Cube cube,
            final Dialect dialect) {
        // LinkedHashMap keeps the cube's view order.
        final LinkedHashMap<MaterializedView, Table> viewsDependance = new LinkedHashMap<MaterializedView, Table>();
        for (final MaterializedView view : cube.getMaterializedViews()) {
            viewsDependance.put(view, ViewOptimizer.getBestSource(cube, view));
        }
        return viewsDependance;
    }

    /**
     * Feed the aggregates
     * 
     * @param dialect
     * @param aggregate
     * @param bestSource
     *            source used when no fed source is known for the aggregate
     * @param directFeedable
     * @param candidatesAggregatesSources
     * @param tablesByViews
     * @param ddlCreation
     * @param populate
     * @return temporary table created
     * @throws OrmException
     */
    public static Table feedCubeAggregations(Dialect dialect,
            MaterializedView aggregate,
            Table bestSource,
            boolean directFeedable,
            LinkedHashMap<MaterializedView, Table> candidatesAggregatesSources,
            final HashMap<Table, Table> tablesByViews, final SQLBatch ddlCreation,
            final SQLBatch populate) throws OrmException {
        // Use followed aggregate as source for best optimisation
        final Table bestSourceTable = tablesByViews.get(candidatesAggregatesSources
                .get(aggregate));
        // If no fed table exists for the preferred source, the given bestSource is used and a
        // warning is logged. "?" marks a view that has no preferred source at all.
        if (bestSourceTable == null) {
            String name = "?";
            if (candidatesAggregatesSources.get(aggregate) != null) {
                name = candidatesAggregatesSources.get(aggregate).getName();
            }
            Log.getCurrent().warn(
                    "Best source not found for "
                            + aggregate.getBaseName() + ". It should be "
                            + name);
        } else {
            bestSource = bestSourceTable;
        }

        // Direct mode inserts straight into the aggregate and registers the aggregate itself as
        // the table that later views read.
        if (directFeedable) {
            Log.getCurrent().info(
                    "Build " + aggregate.getBaseName() + " from "
                            + bestSource);
            buildPopulate(dialect, aggregate, bestSource, populate);
            tablesByViews.put(aggregate, aggregate);
            return null;
        }
        Log.getCurrent().info(
                "Build " + aggregate.getBaseName() + " from " + bestSource);
        // Insert-only aggregates also skip the temporary table, but they are not registered, so
        // later views never use them as a source.
        if (aggregate.isInsertOnly()) {
            buildPopulate(dialect, aggregate, bestSource, populate);
            return null;
        }
        // Otherwise a temporary copy is filled and then merged into the aggregate. Later views
        // read that temporary table, which holds only this run's rows.
        MaterializedView tempView = new MaterializedView(
                dialect.getNewTempoName(aggregate.getBaseName()),
                aggregate.getBaseName(), aggregate);
        dialect.createTableStructure(tempView, false, true, ddlCreation, false);
        buildPopulate(dialect, tempView, bestSource, populate);
        buildMerge(dialect, aggregate, populate, tempView);
        tablesByViews.put(aggregate, tempView);
        return tempView;
    }

    /**
     * Build populate for the aggregate
     * 
     * @param dialect
     * @param aggregate
     * @param source
     * @param batch
     * @throws OrmException
     */
    protected static void buildPopulate(final Dialect dialect,
            final MaterializedView aggregate,
            final Table source,
            final SQLBatch batch) throws OrmException {
        final Collection<PhysicalColumn> members = aggregate.getMembers();
        final Token[] membersToken = new Token[members.size()];
        int i = 0;

        // membersToken keeps the member order and serves as both the head of the select list and
        // the GROUP BY.
        for (PhysicalColumn c : members) {
            membersToken[i] = new ColumnToken(source.getColumn(c));
            i++;
        }

        SingleSelect select = new SingleSelect(membersToken);
        // Each measure is summed. With members region and day and measure amount, this gives
        // SELECT region, day, SUM(amount) ... GROUP BY region, day.
        for (PhysicalColumn c : aggregate.getMeasures()) {
            Sum sum = new Sum(source.getColumn(c));
            select.addToken(sum);
        }

        select.setGroupBy(membersToken);

        // Target columns must follow the select list order: members first, then measures.
        List<PhysicalColumn> columns = new ArrayList<PhysicalColumn>();
        for (PhysicalColumn c : aggregate.getMembers()) {
            columns.add(aggregate.getColumn(c));
        }
        for (PhysicalColumn c : aggregate.getMeasures()) {
            columns.add(aggregate.getColumn(c));
        }

        InsertFromSelect insert = new InsertFromSelect(select,
                columns.toArray(new PhysicalColumn[0]));
        insert.setCommandMeta(new CommandMeta(insert, source, aggregate));

        dialect.buildSQL(insert, false, batch);
    }

    /**
     * Build merge command to finalize feed
     * 
     * @param dialect
     * @param aggregate
     * @param batch
     */
    protected static void buildMerge(final Dialect dialect,
            final MaterializedView aggregate, SQLBatch batch,
            MaterializedView tempView) {
        Merge merge = new Merge();
        for (PhysicalColumn c : aggregate.getMembers()) {
            // The aggregate's own column is resolved first and then looked up in tempView.
            c = aggregate.getColumn(c);
            merge.setForInsert(c, tempView.getColumn(c));
        }
        for (PhysicalColumn c : aggregate.getMeasures()) {
            c = aggregate.getColumn(c);
            // On a match, the fed value is added to the stored one: a stored 10 plus a fed 5 gives
            // 15. Unmatched rows take the fed value.
            merge.setForUpdate(c, new Add(c, tempView.getColumn(c)));
            merge.setForInsert(c, tempView.getColumn(c));
        }
        // Rows match on all member columns.
        merge.addEqualsFromColumns(aggregate, tempView, aggregate.getMembers()
                .toArray(new PhysicalColumn[] {}));
        dialect.buildPreparedStatementSQL(merge, batch);
    }

}
