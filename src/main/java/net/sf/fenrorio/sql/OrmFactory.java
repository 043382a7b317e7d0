/*
 * Runs ORM commands (selects, plain SQL, DDL, inserts, updates, deletes, batches, scripts,
 * metadata extraction) against a JDBC connection and decides how each is committed or rolled back.
 * Instance methods share one connection opened in the constructor, and the caller must commit or
 * roll back, then close it. Static methods taking an SQLSource open their own connection, run the
 * command through the matching Connection overload, commit or roll back, and close it. The
 * Connection overloads hand the command to Requetor, Alteration, Creation or Tools. Read-only
 * statements can run on a shared background pool with a time limit.
 */
package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.threads.NamedThreadFactory;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.batches.SQLBatchElement;
import net.sf.fenrorio.cn.Closable;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Analyse;
import net.sf.fenrorio.command.Command;
import net.sf.fenrorio.command.CreateTable;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.Drop;
import net.sf.fenrorio.command.ExtractMetaData;
import net.sf.fenrorio.command.Insert;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.QueryStatus;
import net.sf.fenrorio.command.ReadonlyBatchStatement;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.command.Reindex;
import net.sf.fenrorio.command.Script;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.Transaction;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.command.WritableBatchStatement;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.DDLException;
import net.sf.fenrorio.exceptions.DeleteException;
import net.sf.fenrorio.exceptions.InsertException;
import net.sf.fenrorio.exceptions.OrmException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.exceptions.ScriptException;
import net.sf.fenrorio.exceptions.SelectException;
import net.sf.fenrorio.exceptions.UpdateException;
import net.sf.fenrorio.impl.TableImpl;

public class OrmFactory implements AutoCloseable {

    /**
     * Holder class, so the shared cached thread pool is only created when getExecutor is first
     * called, by the JVM's lazy class initialisation. Its threads are built by NamedThreadFactory
     * under the name prefix OrmFactoryThread.
     */
    private static class ExecutorCache {
        private static final ExecutorService executor = Executors.newCachedThreadPool(
                new NamedThreadFactory("OrmFactoryThread", true));

        public static ExecutorService getExecutor() {
            return executor;
        }
    }

    /**
     * The single connection owned by this instance. Every instance execute overload runs on it,
     * and nothing is committed or closed until commit, rollback or close is called.
     */
    private final Connection cn;

    public OrmFactory(final SQLSource source) throws Exception {
        this(source, false);
    }

    /**
     * Chooses a read-only or writable connection from the source once, up front. Any failure from
     * the source propagates and no instance is built.
     */
    public OrmFactory(final SQLSource source, final boolean readonly) throws Exception {
        if (readonly) {
            cn = source.getReadOnlyConnection();
        } else {
            cn = source.getWritableConnection();
        }
    }

    public Connection getCn() {
        return cn;
    }

    /**
     * Rolls back every change made on the shared connection since the last commit. Use it when a
     * sequence of instance execute calls must be abandoned as a whole.
     */
    public void rollback() throws SQLException {
        cn.rollback();
    }

    public void commit() throws SQLException {
        cn.commit();
    }

    /**
     * Closes the shared connection, so the factory can be used in try-with-resources. Commit first
     * if the work must be kept.
     */
    @Override
    public void close() throws SQLException {
        cn.close();
    }

    public Result execute(final Select command, final boolean usePreparedStatement) throws SelectException {
        return execute(command, cn, usePreparedStatement);
    }

    public Result execute(final Select command) throws SelectException {
        return execute(command, cn);
    }

    public Result execute(final ReadonlyStatement command) throws PlainSQLException {

        return execute(command, cn);
    }

    public Result[] execute(final ReadonlyBatchStatement command) throws SQLException {

        return execute(command, cn);
    }

    public Result executeUnion(final ReadonlyBatchStatement command) throws SQLException {

        return executeUnion(command, cn);
    }

    public void execute(final CreateTable command) throws DDLException {
        execute(command, cn);
    }

    public void execute(final Update command) throws UpdateException {
        execute(command, cn);
    }

    public void execute(final Delete command) throws DeleteException {
        execute(command, cn);
    }

    public int execute(final WritableStatement command) throws PlainSQLException {
        return execute(command, cn);
    }

    public void execute(final WritableBatchStatement command) throws PlainSQLException {
        execute(command, cn);
    }

    public void execute(final Insert command) throws InsertException {
        execute(command, cn);
    }

    public void execute(final Drop command) throws DDLException {
        execute(command, cn);
    }

    public void execute(final Analyse command) throws DDLException {
        execute(command, cn);
    }


    /**
     * Opens a read-only or writable connection according to the command's own readOnly flag. An
     * SQLException from the source is wrapped in a ConnectionException that carries the source.
     */
    private static Connection getConnection(final Command command, final SQLSource source) throws ConnectionException {
        Connection cn = null;
        try {
            if (command.readOnly()) {
                cn = source.getReadOnlyConnection();
            } else {
                cn = source.getWritableConnection();
            }
            return cn;
        } catch (final SQLException e) {
            throw new ConnectionException(e, source);
        }
    }

    /**
     * Always opens a writable connection, whatever the command. It is used for batches, statements
     * and multi-command work that have no single readOnly flag to consult.
     */
    private static Connection getWritableConnection(final SQLSource source) throws ConnectionException {
        Connection cn = null;
        try {
            cn = source.getWritableConnection();
            return cn;
        } catch (final SQLException e) {
            throw new ConnectionException(e, source);
        }
    }

    public static Result execute(final Select command, final SQLSource source)
            throws ConnectionException, SelectException {

        return execute(command, source, null);
    }

    /**
     * Opens a connection for the select and reports progress to the optional killer. It commits
     * only for non-read-only commands, rolls back on failure, and always closes the connection
     * quietly in the finally block.
     */
    public static Result execute(final Select command, final SQLSource source, final QueryStatus killer)
            throws ConnectionException, SelectException {

        if (killer != null) {
            killer.addMessage("   - Connection à la base...");
        }
        final Connection cn = getConnection(command, source);
        try {
            try {
                final Result r = execute(command, cn, killer);

                // Read-only connections are neither committed here nor rolled back below. Only a
                // select whose command says it can write has a transaction to end.
                if (!command.readOnly()) {
                    cn.commit();
                }

                return r;
            } catch (final SelectException e) {
                try {
                    if (!command.readOnly()) {
                        cn.rollback();
                    }
                } catch (final SQLException e1) {
                    //ignore
                }

                // When the driver reports error code 28 or 1013, the connection is marked invalid
                // before the quiet close. This keeps it from being reused. Other error codes are
                // only logged.
                if (e.getCause() instanceof SQLException) {
                    final int errorCode = ((SQLException) e.getCause()).getErrorCode();
                    Log.getCurrent().error("Error code:" + errorCode);
                    if ((errorCode == 28) || (errorCode == 1013)) {
                        ((Closable) cn).invalidate(); // ensure this one is invalid
                    }
                }
                throw e;
            } catch (final Throwable e) {
                try {
                    if (!command.readOnly()) {
                        cn.rollback();
                    }
                } catch (final SQLException e1) {
                    // ignore
                }
                throw new ConnectionException(e);
            }
        } finally {
            Tools.closeQuietly(cn);
        }
    }

    /**
     * Without the background flag, this runs synchronously on the calling thread. Otherwise it
     * submits BackgroundExecute to the shared pool and blocks on the Result monitor until
     * notified, the wait limit passes, or the thread is interrupted.
     */
    public static Result execute(final ReadonlyStatement command, final SQLSource source)
            throws ConnectionException, PlainSQLException {

        if (!command.isLoadInBackground()) {
            return execute(command, source, (QueryStatus) null);
        }
        // The Result is created before the query starts and handed to the QueryStatus. It
        // therefore serves both as the object returned to the caller and as the monitor the caller
        // waits on.
        final Result result = new Result();
        final QueryStatus status = new QueryStatus(new Message());
        status.setCurrentResult(result);
        final Callable<Result> runnable = new BackgroundExecute(command, source, status);
        final ExecutorService executor = ExecutorCache.getExecutor();
        // A limit of zero or less means wait with no time limit. For example, a value of 5000
        // bounds the wait to five seconds.
        final long maxWait = command.getBackgroundMaxWait();
        final AtomicReference<Exception> failure = new AtomicReference<>();
        // The monitor is taken before submitting. A failing worker must acquire it before calling
        // notifyAll, and wait releases it, so a notification sent right after submit cannot fire
        // before this thread is waiting.
        synchronized (result) {
            // A failure is stored in the AtomicReference and waiters are woken immediately, so the
            // caller does not sit out the full maxWait. The exception is then rethrown into the
            // discarded Future.
            executor.submit(() -> {
                try {
                    return runnable.call();
                } catch (final Exception e) {
                    failure.set(e);
                    synchronized (result) {
                        result.notifyAll();
                    }
                    throw e;
                }
            });
            try {
                if (maxWait > 0) {
                    final long startTime = System.currentTimeMillis();
                    result.wait(maxWait);
                    final long duration = System.currentTimeMillis() - startTime;
                    // Timeout is detected by elapsed time, not by a flag. With maxWait 5000, a
                    // wake-up after 1200 ms gives 1200 < 5000 and the result is used. A wake-up at
                    // 5000 ms or later kills the query and throws a ConnectionException around a
                    // TimeoutException, whose cause is any exception already recorded on the
                    // Result.
                    if (duration >= maxWait) {
                        status.kill();
                        final TimeoutException timeout = new TimeoutException("No response after " + maxWait + " ms.");
                        final Exception e = result.getException();
                        if (null != e) {
                            timeout.initCause(e);
                        }
                        throw new ConnectionException(timeout);
                    }
                } else {
                    result.wait();
                }
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                status.kill();
                throw new ConnectionException(e);
            }
        }
        // A failure thrown by the worker and an exception recorded on the Result both end the call
        // with an unchecked RuntimeException("Aborted"). The worker's failure is checked first.
        if (failure.get() != null) {
            throw new RuntimeException("Aborted", failure.get());
        }
        if (result.getException() != null) {
            throw new RuntimeException("Aborted", result.getException());
        }
        return result;
    }

    public static Result execute(final ReadonlyStatement command, final SQLSource source, final QueryStatus killer)
            throws ConnectionException, PlainSQLException {
        // try-with-resources closes the connection, which the command's readOnly flag chose.
        // PlainSQLException passes through unchanged. An SQLException from opening or closing
        // becomes a ConnectionException.
        try (Connection cn = getConnection(command, source)) {
            return execute(command, cn, killer);
        } catch (final PlainSQLException e) {
            throw e;
        } catch (final SQLException e) {
            throw new ConnectionException(e);
        }
    }

    protected static void execute(final SQLSource source, final CommandWork work) throws ConnectionException,
            OrmException {
        final ConnectionSupplier supplier = () -> getWritableConnection(source);
        execute(supplier, work);
    }

    protected static void execute(final SQLSource source, final Command command, final CommandWork work)
            throws ConnectionException, OrmException {
        final ConnectionSupplier supplier = () -> getConnection(command, source);
        execute(supplier, work);
    }

    /**
     * The shared skeleton behind the SQLSource overloads. It gets a connection from the supplier,
     * runs the work, and closes the connection. Committing is left to the work itself.
     */
    protected static void execute(final ConnectionSupplier connectionSupplier, final CommandWork work)
            throws ConnectionException, OrmException {
        try (Connection cn = connectionSupplier.get()) {
            try {
                work.execute(cn);
            } catch (final SQLException | OrmException | RuntimeException e1) {
                try {
                    cn.rollback();
                } catch (final SQLException e) {
                    log(e);
                }
                throw e1;
            }
        } catch (final SQLException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Convertit l'exception OrmException en argument en son sous-type.
     * Si elle est déjà du type demandé, elle est renvoyée telle quelle, sinon elle est
     * enveloppée via le constructeur (Throwable) du sous-type.
     *
     * @param clazz Le sous-type d'exception à utiliser
     * @param e L'exception ORM
     * @param <T> Le sous-type d'exception
     * @return L'exception du type demandé
     */
    protected static <T extends OrmException> T cast(final Class<T> clazz, final OrmException e) {
        // Returns e itself when it is already a T. Otherwise it tries T's public (Throwable)
        // constructor so e becomes the cause, and falls back to a direct cast when that reflective
        // call fails.
        if (clazz.isInstance(e)) {
            return clazz.cast(e);
        }
        try {
            return clazz.getConstructor(Throwable.class).newInstance(e);
        } catch (final Exception e2) {
            // Pas le bon type de constructeur, on "cast" brutal
            return clazz.cast(e);
        }
    }

    /**
     * The create, update, delete, script, insert and drop overloads share this pattern. They run
     * the Connection overload, commit inside the work so the commit is rolled back with it on
     * failure, and narrow any OrmException to the declared subtype with cast.
     */
    public static void execute(final CreateTable command, final SQLSource source)
            throws ConnectionException, DDLException {
        final CommandWork work = cn -> {
            OrmFactory.execute(command, cn);
            cn.commit();
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(DDLException.class, e);
        }
    }

    public static void execute(final Update command, final SQLSource source)
            throws ConnectionException, UpdateException {
        final CommandWork work = cn -> {
            OrmFactory.execute(command, cn);
            cn.commit();
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(UpdateException.class, e);
        }
    }

    public static void execute(final Delete command, final SQLSource source)
            throws ConnectionException, DeleteException {
        final CommandWork work = cn -> {
            OrmFactory.execute(command, cn);
            cn.commit();
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(DeleteException.class, e);
        }
    }

    public static void execute(final Script command, final SQLSource source)
            throws ConnectionException, ScriptException {
        final CommandWork work = cn -> {
            OrmFactory.execute(command, cn);
            cn.commit();
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(ScriptException.class, e);
        }
    }

    /**
     * With the transaction disabled, autocommit is switched on and no explicit commit follows, so
     * each element is committed as it runs. Otherwise the whole batch is committed once at the
     * end. A writable connection is used because the batch has no readOnly flag.
     */
    public static void execute(final SQLBatch command, final SQLSource source)
            throws ConnectionException, DDLException {
        final CommandWork work = cn -> {
            if (command.isDisableTransaction()) {
                cn.setAutoCommit(true);
            }
            execute(command, cn);
            if (!command.isDisableTransaction()) {
                cn.commit();
            }
        };
        try {
            execute(source, work);
        } catch (final OrmException e) {
            throw cast(DDLException.class, e);
        }
    }

    public static void executeAsBatch(final SQLBatch command, final SQLSource source) throws Exception {
        final CommandWork work = cn -> {
            if (command.isDisableTransaction()) {
                cn.setAutoCommit(true);
            }
            executeAsBatch(command, cn);
            if (!command.isDisableTransaction()) {
                cn.commit();
            }
        };
        execute(source, work);
    }

    /**
     * The update count is carried out of the lambda through an AtomicInteger, because a lambda
     * cannot assign a local variable. The count is set before commit, so a failed commit throws
     * instead of returning it.
     */
    public static int execute(final WritableStatement command, final SQLSource source)
            throws ConnectionException, PlainSQLException {
        final AtomicInteger result = new AtomicInteger();
        final CommandWork work = cn -> {
            if (command.isDisableTransaction()) {
                cn.setAutoCommit(true);
            }
            final int count = OrmFactory.execute(command, cn);
            result.set(count);
            if (!command.isDisableTransaction()) {
                cn.commit();
            }
        };
        try {
            execute(source, work);
            return result.get();
        } catch (final OrmException e) {
            throw cast(PlainSQLException.class, e);
        }
    }

    public static void execute(final Insert command, final SQLSource source)
            throws ConnectionException, InsertException {
        final CommandWork work = cn -> {
            OrmFactory.execute(command, cn);
            cn.commit();
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(InsertException.class, e);
        }
    }

    /**
     * Every insert runs on one connection with a single commit after the last one. A failure on
     * the third of five inserts rolls back the first two as well. An empty collection opens a
     * connection and commits nothing.
     */
    public static void execute(final Collection<? extends Insert> commands, final SQLSource source)
            throws ConnectionException, InsertException {
        final CommandWork work = cn -> {
            for (final Insert command : commands) {
                OrmFactory.execute(command, cn);
            }
            cn.commit();
        };
        try {
            execute(source, work);
        } catch (final OrmException e) {
            throw cast(InsertException.class, e);
        }
    }

    /**
     * Any exception from the caller's transaction code is wrapped in a ConnectionException inside
     * the work. The shared skeleton still rolls it back, and an escaping OrmException is wrapped
     * again here.
     */
    public static void execute(final Transaction command, final SQLSource source) throws ConnectionException {
        final CommandWork work = cn -> {
            try {
                command.execute(cn);
                cn.commit();
            } catch (final Exception e1) {
                throw new ConnectionException(e1);
            }
        };
        try {
            execute(source, work);
        } catch (final OrmException e) {
            throw new ConnectionException(e);
        }
    }

    public static void execute(final Drop command, final SQLSource source) throws ConnectionException, DDLException {
        final CommandWork work = cn -> {
            OrmFactory.execute(command, cn);
            cn.commit();
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(DDLException.class, e);
        }
    }

    /**
     * Analyse and Reindex run with autocommit switched on and no explicit commit. Their effect is
     * committed by the driver as each statement completes.
     */
    public static void execute(final Analyse command, final SQLSource source) throws ConnectionException, DDLException {
        final CommandWork work = cn -> {
            cn.setAutoCommit(true);
            OrmFactory.execute(command, cn);
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(DDLException.class, e);
        }
    }

    public static void execute(final Reindex command, final SQLSource source) throws ConnectionException, DDLException {
        final CommandWork work = cn -> {
            cn.setAutoCommit(true);
            OrmFactory.execute(command, cn);
        };
        try {
            execute(source, command, work);
        } catch (final OrmException e) {
            throw cast(DDLException.class, e);
        }
    }

    /**
     * Metadata is always read on a read-only connection, which try-with-resources closes.
     * SQLExceptions propagate unwrapped.
     */
    public static TableImpl execute(final ExtractMetaData command, final SQLSource source) throws SQLException {
        try (Connection cn = source.getReadOnlyConnection()) {
            return execute(command, cn);
        }
    }

    public static Result execute(final Select command, final Connection cn, final boolean usePreparedStatement)
            throws SelectException {
        return Requetor.execute(command, cn, usePreparedStatement);
    }

    public static Result execute(final Select command, final Connection cn, final QueryStatus killer)
            throws SelectException {
        return Requetor.execute(command, cn, true, killer);
    }

    public static Result execute(final Select command, final Connection cn) throws SelectException {
        return Requetor.execute(command, cn, false);
    }

    public static Result execute(final ReadonlyStatement command, final Connection cn) throws PlainSQLException {
        return execute(command, cn, (QueryStatus) null);
    }

    /**
     * A statement with no arguments runs as a plain Statement, and one with at least one argument
     * as a PreparedStatement. The killer is passed on in both cases so the query can be stopped.
     */
    public static Result execute(final ReadonlyStatement command, final Connection cn, final QueryStatus killer)
            throws PlainSQLException {
        if (command.getArguments().size() == 0) {
            return Requetor.executeAsStatement(command, cn, killer);
        }
        return Requetor.executeAsPreparedStatement(command, cn, killer);
    }

    public static Result[] execute(final ReadonlyBatchStatement command, final Connection cn) throws SQLException {
        return Requetor.execute(command, cn);
    }

    public static Result executeUnion(final ReadonlyBatchStatement command, final Connection cn) throws SQLException {
        return Requetor.executeUnion(command, cn);
    }

    /**
     * Rolls back on failure, whether the connection is read-only or not, then closes it quietly.
     * Checked and runtime exceptions are rethrown as they are, while errors and other Throwables
     * are wrapped in a ConnectionException.
     */
    public static Result executeUnion(final ReadonlyBatchStatement command, final SQLSource source) throws Exception {
        final Connection cn = getConnection(command, source);
        try {
            return executeUnion(command, cn);
        } catch (final Exception e) {
            try {
                cn.rollback();
            } catch (final SQLException e1) {
                log(e1);
            }
            throw e;
        } catch (final Throwable e) {
            try {
                cn.rollback();
            } catch (final SQLException e1) {
                log(e1);
            }
            throw new ConnectionException(e);
        } finally {
            Tools.closeQuietly(cn);
        }
    }

    public static void execute(final CreateTable command, final Connection cn) throws DDLException {
        Creation.createTable(command.getTable(), cn, command.isSkipIfTableExists(), command.isIgnoreIdentity());
    }

    public static void execute(final Update command, final Connection cn) throws UpdateException {
        Requetor.execute(command, cn);
    }

    public static void execute(final SQLBatch command, final Connection cn) throws SQLException {
        Tools.executeAsElement(cn, command);
    }

    public static void executeAsBatch(final SQLBatch command, final Connection cn) throws SQLException {
        Tools.executeAsBatch(cn, command);
    }

    public static void execute(final Merge command, final Connection cn) throws UpdateException {
        Requetor.execute(command, cn);
    }

    public static void execute(final Delete command, final Connection cn) throws DeleteException {
        Requetor.execute(command, cn);
    }

    /**
     * The return value comes from the first element of the command's default SQL version after
     * execution. For example, a first element that updated 3 rows gives 3. The result is 0 when
     * there is no default version or it has no first element.
     */
    public static int execute(final WritableStatement command, final Connection cn) throws PlainSQLException {
        Requetor.execute(command, cn);
        final SQLBatch batch = command.getDefaultVersion();
        final SQLBatchElement first = null == batch ? null : batch.getFirst();
        return null == first ? 0 : first.getUpdateCount();
    }

    public static void execute(final WritableBatchStatement command, final Connection cn) throws PlainSQLException {
        Requetor.execute(command, cn);
    }

    public static void execute(final Insert command, final Connection cn) throws InsertException {
        Requetor.execute(command, cn);
    }

    public static void execute(final Script command, final Connection cn) throws ScriptException {
        Requetor.execute(command, cn);
    }

    public static void execute(final Drop command, final Connection cn) throws DDLException {
        Alteration.execute(command, cn);
    }

    public static void execute(final Analyse command, final Connection cn) throws DDLException {
        Alteration.execute(command, cn);
    }

    public static void execute(final Reindex command, final Connection cn) throws DDLException {
        Alteration.execute(command, cn);
    }

    public static TableImpl execute(final ExtractMetaData command, final Connection cn) throws SQLException {
        return Alteration.execute(command, cn);
    }

    /**
     * Lends a fresh OrmFactory to the callback and commits only when writable. Any exception
     * triggers a rollback and is rethrown, and try-with-resources closes the connection in every
     * case.
     */
    public static <TReturn> TReturn execute(final boolean readonly, final OrmTransaction<TReturn> t, final SQLSource source)
            throws Exception {
        try (OrmFactory o = new OrmFactory(source, readonly)) {
            final TReturn r;
            try {
                r = t.execute(o);
                if (!readonly) {
                    o.commit();
                }
            } catch (final Exception e1) {
                // The rollback also runs for read-only factories. If it throws, that SQLException
                // replaces e1.
                o.rollback();
                throw e1;
            }
            return r;
        }
    }

    public static void execute(final boolean readonly, final OrmSimpleTransaction t, final SQLSource source) throws Exception {
        try (OrmFactory o = new OrmFactory(source, readonly)) {
            try {
                t.execute(o);
                if (!readonly) {
                    o.commit();
                }
            } catch (final Exception e1) {
                o.rollback();
                throw e1;
            }
        }
    }

    /**
     * The handler is applied on a read-only connection, which is closed quietly in the finally
     * block even when opening or the handler fails. No commit or rollback is done.
     */
    public static <T> T execute(final ReadonlyStatement command, final ResultSetHandler<T> rsh, final SQLSource source) throws Exception {
        T result = null;
        Connection conn = null;
        try {
            conn = source.getReadOnlyConnection();
            result = execute(command, rsh, conn);
        } finally {
            Tools.closeQuietly(conn);
        }
        return result;
    }

    /**
     * The handler overloads use the same rule as the Result overloads to choose a plain or
     * prepared statement: an empty argument list means a plain Statement.
     */
    public static <T> T execute(final ReadonlyStatement command, final ResultSetHandler<T> rsh, final Connection conn) throws Exception {
        if (command.getArguments().isEmpty()) {
            return Requetor.executeAsStatement(command, rsh, conn);
        }
        return Requetor.executeAsPreparedStatement(command, rsh, conn);
    }

    private static void log(final Exception e) {
        final Log log = Log.getCurrent();
        log.error("", e);
    }

    /**
     * The Callable submitted to the background pool. It runs the synchronous source overload with
     * the shared QueryStatus, so the caller's kill reaches the running query.
     */
    private static final class BackgroundExecute implements Callable<Result> {
        private final ReadonlyStatement command;
        private final SQLSource source;
        private final QueryStatus kill;

        protected BackgroundExecute(final ReadonlyStatement command, final SQLSource source, final QueryStatus kill) {
            this.command = command;
            this.source = source;
            this.kill = kill;
        }

        @Override
        public Result call() throws Exception {
            return OrmFactory.execute(command, source, kill);
        }
    }

    /**
     * The unit of work run on a connection that the skeleton has opened. It may commit, change
     * autocommit, or throw to trigger a rollback.
     */
    interface CommandWork {
        void execute(Connection cn) throws SQLException, OrmException;
    }

    /**
     * Supplies the connection for the skeleton execute. Each call must return a newly opened
     * connection, because the skeleton closes it.
     */
    interface ConnectionSupplier {
        Connection get() throws SQLException, ConnectionException;
    }
}
