/*
 * Generates and runs DDL for storage, tables, temporary tables, indexes, materialized views with
 * their logs and indexes, and foreign keys. Most operations come in two layers: a Connection
 * variant opens a Statement and closes it in finally, swallowing close errors, and a Statement
 * variant does the work. The Statement layer casts the statement to Dialectable, asks its dialect
 * to fill a fresh SQLBatch, and runs that batch through Tools. createTable and createForeignKeys
 * also have SQLSource variants that take a writable connection and commit or roll back themselves;
 * the Connection variants leave the transaction to the caller.
 */
package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.cn.Sourceable;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.exceptions.DDLException;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.factories.ClassFactory;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;

/**
 * Holds only static methods and no fields, so no state is shared between calls and each call
 * builds its own batch.
 */
public class Creation {

    /**
     * If createStatement throws, stmt is still null and stmt.close() raises NullPointerException
     * inside the finally; the catch swallows it, so the original SQLException still reaches the
     * caller.
     */
    public static void createStorage(Table table, Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            createStorage(table, stmt);
        } finally {
            try {
                stmt.close();
            }catch (Exception e) {}
        }
    }

    /**
     * Same open, delegate and close pattern as the table variant, but the dialect emits storage
     * DDL for a whole schema.
     */
    public static void createStorage(Schema schema, Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            createStorage(schema, stmt);
        } finally {
            try {
                stmt.close();
            }catch (Exception e) {}
        }
    }

    /**
     * Requires a statement that implements Dialectable, otherwise the cast throws
     * ClassCastException; the filled batch is run with Tools.executeAsElement.
     */
    public static void createStorage(Schema schema, Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createStorage(schema, batch);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Table counterpart of the schema variant: the dialect writes storage DDL for one table.
     */
    public static void createStorage(Table table, Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createStorage(table, batch);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Opens its own statement so that storage for the table and the given materialized views comes
     * from a single dialect call.
     */
    public static void createStorage(Table table,
            Collection<MaterializedView> aggregates, Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            createStorage(table, aggregates, stmt);
        } finally {
            try {
                stmt.close();
            }catch (Exception e) {}
        }
    }

    /**
     * The aggregates collection is handed to the dialect together with the table, so both storages
     * land in one batch.
     */
    public static void createStorage(Table table,
            Collection<MaterializedView> aggregates, Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createStorage(table, aggregates,
                batch);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Create the table with its storage, structure, indexes, foreign keys
     * and materialized views
     * 
     * @param table
     * @param src
     * @param skipOtherBackgroundTasksIfTableExists
     *            : if true, nothing is done when the table already exists
     * @return true if creation has occured
     * @throws DDLException
     */
    public static boolean createTable(final Table table, final SQLSource src,
            final boolean skipOtherBackgroundTasksIfTableExists)
            throws DDLException {
        // Convenience form that enables all five creation steps: table size, columns, indexes,
        // constraints and aggregates.
        return Creation.createTable(table, src,
                skipOtherBackgroundTasksIfTableExists, true, true, true, true,
                true);
    }

    public static boolean createTable(final Table table, final SQLSource src,
            final boolean skipOtherBackgroundTasksIfTableExists,
            final boolean tableSizeCreationOrExecution,
            boolean columnCreationOrExecution, boolean indexCreationOrExecution,
            boolean constraintCreationOrExecution,
            boolean aggregateCreationOrExecution) throws DDLException {
        // cn stays null if getWritableConnection fails; rollback and close then throw
        // NullPointerException, their catch blocks swallow it, and only the DDLException that
        // wraps the original error escapes.
        Connection cn = null;
        boolean creationDone = false;
        try {
            cn = src.getWritableConnection();
            // ignoreIdentity is fixed to false here. The connection-level method decides whether
            // anything runs, and commit follows whenever it returns without an exception,
            // including when it skipped an existing table.
            creationDone = Creation.createTable(table, cn,
                    skipOtherBackgroundTasksIfTableExists,
                    tableSizeCreationOrExecution, columnCreationOrExecution,
                    indexCreationOrExecution, constraintCreationOrExecution,
                    aggregateCreationOrExecution, false);
            cn.commit();
        } catch (SQLException e) {
            try {
                cn.rollback();
            } catch (Exception r) {
                /* rollback errors are ignored */
            }
            // Rollback comes before wrapping, so partial work on this connection is rolled back
            // before the DDLException leaves the method.
            throw new DDLException(e);

        } finally {
            try {
                cn.close();
            } catch (Exception e) {
            }
        }
        // false when the existence check skipped the table, true when the batch ran.
        return creationDone;
    }

    /**
     * Runs every creation step with ignoreIdentity false and discards the boolean result, so
     * callers cannot tell whether the table was skipped.
     */
    public static void createTable(final Table table, final Connection cn,
            final boolean skipOtherBackgroundTasksIfTableExists)
            throws DDLException {
        Creation.createTable(table, cn, skipOtherBackgroundTasksIfTableExists,
                true, true, true, true, true, false);
    }

    /**
     * Same as the previous overload, but passes the caller's ignoreIdentity on to the dialect.
     */
    public static void createTable(final Table table, final Connection cn,
            final boolean skipOtherBackgroundTasksIfTableExists,
            final boolean ignoreIdentity) throws DDLException {
        Creation.createTable(table, cn, skipOtherBackgroundTasksIfTableExists,
                true, true, true, true, true, ignoreIdentity);
    }

    /**
     * Core path that every createTable overload reaches. The SQLSource variant passes its
     * constraint and aggregate flags into the foreignKey and materializedView positions here.
     */
    public static boolean createTable(final Table table, final Connection cn,
            final boolean skipOtherBackgroundTasksIfTableExists,
            final boolean tableSizeCreationOrExecution,
            boolean columnCreationOrExecution, boolean indexCreationOrExecution,
            boolean foreignKeyCreationOrExecution,
            boolean materializedViewCreationOrExecution,
            final boolean ignoreIdentity) throws DDLException {
        // The existence check runs only when requested and only on a Sourceable connection; a
        // plain connection just logs a warning, and the DDL is attempted anyway.
        if (skipOtherBackgroundTasksIfTableExists) {
            if (cn instanceof Sourceable) {
                if (ClassFactory.isTableExists(cn, table.getName())) {
                    // Returning false here means no statement is created and no DDL is sent.
                    return false;
                }
            } else {
                Log.getCurrent().warn("Not a statement handler");
            }
        }
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            // The five flags and ignoreIdentity are forwarded unchanged to the dialect, which
            // alone decides what SQL they produce.
            final SQLBatch batch = new SQLBatch();
            ((Dialectable)stmt).getDialect().createTable(table, batch,
            		tableSizeCreationOrExecution,
                    columnCreationOrExecution, indexCreationOrExecution,
                    foreignKeyCreationOrExecution,
                    materializedViewCreationOrExecution, ignoreIdentity);
            // Execution goes through executeAsElementAbortIfTableExists rather than
            // executeAsElement; true is returned once it completes without an SQLException.
            Tools.executeAsElementAbortIfTableExists(stmt, batch);
            return true;
        } catch (SQLException e) {
            throw new DDLException(e);
        } finally {
            try {
                // stmt is null-checked here because createStatement may have failed before it was
                // assigned.
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

    }

    public static void createTemporaryTable(final Table table,
            final Statement stmt) throws SQLException, DialectException {
        // Defaults createIndexes to true before delegating.
        Creation.createTemporaryTable(table, stmt, true);
    }

    public static void createTemporaryTable(final Table table,
            final Statement stmt, boolean createIndexes) throws SQLException,
            DialectException {
        // Temporary-table DDL comes from the dialect's createTempoTable, with createIndexes
        // forwarded unchanged.
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect()
                .createTempoTable(table, batch, createIndexes);
        Tools.executeAsElement(stmt, batch);
    }

    public static void createIndexes(final Table table, final Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.createIndexes(table, stmt);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    /**
     * partitionTerminaisons is forwarded unchanged to the Statement variant and then to the
     * dialect.
     */
    public static void dropIndexes(final Table table, final Connection cn,
            String[] partitionTerminaisons) throws SQLException,
            DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.dropIndexes(table, stmt, partitionTerminaisons);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    /**
     * The dialect is called with a fixed false and a null last argument, unlike dropIndexes, which
     * forwards the caller's name array.
     */
    public static void createIndexes(final Table table, final Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createTableIndexes(table, false, batch,
                null);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * partialName fills the dialect's last argument, the same slot that createIndexes leaves null.
     */
    public static void dropIndexes(final Table table, final Statement stmt,
            final String[] partialName) throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().dropTableIndexes(table, false, batch,
                partialName);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Delegates to the Statement variant, which asks the dialect for view DDL from the table
     * rather than from a single MaterializedView.
     */
    public static void createMaterializedView(final Table table,
            final Connection cn) throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.createMaterializedView(table, stmt);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    /**
     * Same open, delegate and close pattern, for the materialized view log of the table.
     */
    public static void createMaterializedViewLog(final Table table,
            final Connection cn) throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.createMaterializedViewLog(table, stmt);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    /**
     * Unlike its siblings, this variant builds the batch inline and forwards terminaisons, while
     * the Statement variant without that array passes null.
     */
    public static void createMaterializedViewIndexes(final Table table,
            final Connection cn, String terminaisons[]) throws SQLException,
            DialectException {
        Statement stmt = null;
        try {
            stmt = cn.createStatement();
            final SQLBatch batch = new SQLBatch();
            ((Dialectable)stmt).getDialect().createMaterializedViewsIndex(table,
                    batch, terminaisons);
            Tools.executeAsElement(stmt, batch);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    public static void dropMaterializedViewIndexes(final Table table,
            final Connection cn, final String[] terminaisons)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.dropMaterializedViewIndexes(table, stmt, terminaisons);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Index DDL here is produced from the given aggregate, not from the whole table.
     */
    public static void createMaterializedViewIndexes(final Table table,
            final MaterializedView aggregate, final Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.createMaterializedViewIndexes(table, aggregate, stmt);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    public static void dropMaterializedViewIndexes(final Table table,
            final MaterializedView aggregate, final Connection cn,
            final String[] terminaisons) throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.dropMaterializedViewIndexes(table, aggregate, stmt,
                    terminaisons);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a single materialized view; no table is involved.
     */
    public static void createMaterializedView(
            final MaterializedView aggregate, final Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.createMaterializedView(aggregate, stmt);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    /**
     * The dialect overload that takes a MaterializedView is used here; the next method uses the
     * table overload.
     */
    public static void createMaterializedView(
            final MaterializedView aggregate, final Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createMaterializedViews(aggregate,
                batch);
        Tools.executeAsElement(stmt, batch);
    }

    public static void createMaterializedView(final Table table,
            final Statement stmt) throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createMaterializedViews(table, batch);
        Tools.executeAsElement(stmt, batch);
    }

    public static void createMaterializedViewLog(final Table table,
            final Statement stmt) throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createMaterializedViewLog(table,
                batch);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Passes null where the Connection variant with terminaisons passes its array.
     */
    public static void createMaterializedViewIndexes(final Table table,
            final Statement stmt) throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createMaterializedViewsIndex(table,
                batch, null);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * partitionTerminaisons goes straight to the dialect's dropMaterializedViewsIndex.
     */
    public static void dropMaterializedViewIndexes(final Table table,
            final Statement stmt, String[] partitionTerminaisons)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().dropMaterializedViewsIndex(table,
                batch, partitionTerminaisons);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Only the aggregate reaches the dialect; its indexes are built with a null terminaisons
     * argument.
     */
    public static void createMaterializedViewIndexes(final Table table,
            final MaterializedView aggregate, final Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createMaterializedViewsIndex(
                aggregate, batch, null);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Drops the aggregate's indexes, forwarding partitionTerminaisons to the dialect.
     */
    public static void dropMaterializedViewIndexes(final Table table,
            final MaterializedView aggregate, final Statement stmt,
            String[] partitionTerminaisons) throws SQLException,
            DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().dropMaterializedViewsIndex(aggregate,
                batch, partitionTerminaisons);
        Tools.executeAsElement(stmt, batch);
    }

    /**
     * Owns its connection: it commits after success, rolls back before rethrowing an SQLException,
     * and closes the connection in every case.
     */
    public static void createForeignKeys(final Table table, final SQLSource src)
            throws SQLException, DialectException {
        Connection cn = null;

        try {
            cn = src.getWritableConnection();
            Creation.createForeignKeys(table, cn);
            cn.commit();
        } catch (SQLException e) {
            try {
                cn.rollback();
            } catch (Exception r) {
                /* rollback errors are ignored */
            }
            // The original SQLException is rethrown as is, not wrapped as createTable does.
            throw e;
        } catch (DialectException e) {
            throw e;
        } finally {
            try {
                cn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * No commit happens here; the transaction on the caller's connection stays open.
     */
    public static void createForeignKeys(final Table table, final Connection cn)
            throws SQLException, DialectException {
        Statement stmt = null;

        try {
            stmt = cn.createStatement();
            Creation.createForeignKeys(table, stmt);
        } finally {
            try {
                stmt.close();
            } catch (Exception em) {
            }
        }
    }

    public static void createForeignKeys(final Table table, final Statement stmt)
            throws SQLException, DialectException {
        final SQLBatch batch = new SQLBatch();
        ((Dialectable)stmt).getDialect().createTableForeignKey(table, batch);
        // The generated foreign-key SQL is logged at info level before execution, so it appears in
        // the log even when execution fails.
        Log.getCurrent().info(batch.toString());
        Tools.executeAsElement(stmt, batch);
    }

}
