/*
 * Runs fenrorio command objects against a JDBC Connection through static methods, which cast the
 * connection (or statement) to Dialectable so its Dialect can build the SQL text and parameter
 * values. Writes and parameterised reads bind values through fillStatement, which turns a plain
 * java.util.Date into a Timestamp and binds nulls with an explicit SQL type. Selects and read-only
 * statements run as plain or prepared statements, and their rows are read into a Result by
 * ResultSetReader. An optional QueryStatus is given the running statement and progress messages,
 * and an abort check is made before and after execution; most entry points detach the statement
 * again in a finally block. Inserts from a Result go row by row or in JDBC batches, with optional
 * error skipping and autocommit.
 */
package net.sf.fenrorio.sql;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntConsumer;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.batches.SQLBatchElement;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.Insert;
import net.sf.fenrorio.command.InsertFromSelect;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.QueryStatus;
import net.sf.fenrorio.command.ReadonlyBatchStatement;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.command.Script;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.command.WritableBatchStatement;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.exceptions.DeleteException;
import net.sf.fenrorio.exceptions.InsertException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.exceptions.ScriptException;
import net.sf.fenrorio.exceptions.SelectException;
import net.sf.fenrorio.exceptions.UpdateException;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.impl.MetaDataReader;
import net.sf.fenrorio.sql.impl.ResultSetReader;
import net.sf.fenrorio.tokens.Token;

public class Requetor {
    
    public static int COUNT_LOG = 10000;

    /**
     * Si renseigné et long alors log si dépassé
     */
    public static long logIfQueryLongerThan = 0;       
    
    /**
     * The dialect may produce several SQL elements; isExecuteAsBatch picks whether Tools sends
     * them as one JDBC batch or element by element. The connection must implement Dialectable, or
     * the cast throws ClassCastException before anything runs.
     */
    protected static void execute(WritableStatement command, Connection connection) throws PlainSQLException  {
        SQLBatch sql = command.getCommand(((Dialectable) connection).getDialect());
        try {
            if (command.isExecuteAsBatch()) {
                Tools.executeAsBatch(connection, sql);
            } else {
                Tools.executeAsElement(connection, sql);
            }
        } catch (SQLException e) {
            throw new PlainSQLException(e, command,sql);
        }
    }

    /**
     * Fills a fresh batch with the dialect's prepared form of the merge and runs its elements one
     * by one; any SQLException is reported as an UpdateException carrying the batch.
     */
    protected static void execute(Merge command, Connection connection) throws UpdateException  {
        SQLBatch batch = new SQLBatch();
        Dialect dialect = ((Dialectable) connection).getDialect();
        dialect.buildPreparedStatementSQL(command, batch);
        try {
            Tools.executeAsElement(connection, batch);
        } catch (SQLException e) {
            throw new UpdateException(e, command, batch);
        }
    }

    /**
     * Only the first element of the dialect's batch is executed; its values are bound
     * positionally, and a null value is bound as VARCHAR null.
     */
    protected static void execute(Update command, Connection connection) throws UpdateException  {
        SQLBatch batch = new SQLBatch();
        Dialect dialect = ((Dialectable) connection).getDialect();
        dialect.buildPreparedStatementSQL(command, batch);
        SQLBatchElement batchElem = batch.getFirst();
        String sql = batchElem.getSql();
        if (null == sql) {
            throw new RuntimeException("Statement is null " + sql);
        }
        try ( 
            PreparedStatement statement = connection.prepareStatement(sql);
        ) {
            // JDBC parameter indices start at 1, so the counter is advanced after each bound
            // value.
            int i=1;
            Collection<?> values = batchElem.getValues();
            for (Object contents : values) {
                fillStatement(statement, i, contents, Types.VARCHAR);
                i++;
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new UpdateException(e, command, sql);
        }
    }

    /**
     * Exact classes that are passed to setObject unchanged; any other java.util.Date instance is
     * converted first.
     */
    private final static Set<Class<?>> sqlDates;

    static
    {
        sqlDates=new HashSet<>();
        sqlDates.add(java.sql.Date.class);
        sqlDates.add(Time.class);
        sqlDates.add(Timestamp.class);
    }

    /**
     * Worked case: a java.util.Date holding some epoch millis becomes a Timestamp with the same
     * millis, while a java.sql.Date is bound as is. The lookup uses the exact runtime class, so
     * subclasses of the three listed types are converted too. Nulls go through setNull with
     * nullType because setObject(i, null) gives the driver no type to use.
     */
    public static void fillStatement(PreparedStatement statement, int i, Object contents, int nullType) throws SQLException {
        if (contents instanceof java.util.Date && false == sqlDates.contains(contents.getClass())) {
            contents = getSQLDateTimeObject((java.util.Date) contents);
        }

        if (contents != null) {
            statement.setObject(i, contents);
        } else {
            statement.setNull(i, nullType);
        }
    }

    /**
     * A Timestamp keeps both the date and the time of day, down to milliseconds, from the source
     * date.
     */
    public static Object getSQLDateTimeObject(java.util.Date date)
    {
        return new Timestamp(date.getTime());
    }

    /**
     * Same pattern as the merge: the dialect fills the batch, Tools runs each element, and
     * failures become a DeleteException.
     */
    protected static void execute(Delete command, Connection connection) throws DeleteException  {
        SQLBatch batch = new SQLBatch();
        Dialect dialect = ((Dialectable) connection).getDialect();
        dialect.buildPreparedStatementSQL(command, batch);
        try {
            Tools.executeAsElement(connection, batch);
        } catch (SQLException e) {
            throw new DeleteException(e, command, batch);
        }
    }

    /**
     * Each string of the script becomes its own batch element, run one after another in the order
     * getCommand returns them.
     */
    protected static void execute(Script command, Connection connection) throws ScriptException  {
        SQLBatch batch = new SQLBatch();
        for (String c : command.getCommand()) {
            batch.add(c);
        }
        try {
            Tools.executeAsElement(connection, batch);
        } catch (SQLException e) {
            throw new ScriptException(e, command, batch);
        }
    }

    /**
     * Convenience overload that runs without a QueryStatus, so there is no progress reporting and
     * no abort.
     */
    protected static Result execute(Select command, Connection connection, boolean usePreparedStatement) throws SelectException {
        return execute(command, connection, usePreparedStatement, null);
    }

    /**
     * usePreparedStatement picks between binding values into placeholders and running the
     * dialect's literal SQL text.
     */
    protected static Result execute(Select command, Connection connection, boolean usePreparedStatement, QueryStatus killer) throws SelectException {
        if (usePreparedStatement) {
            return executeAsPreparedStatement(command, connection, killer);
        }

        return executeAsStatement(command, connection, killer);
    }


  
    /**
     * Runs the dialect's literal SQL with no parameters. The Result is prepared before execution
     * with the tokens, row limit and SQL text, and the reader is told the rows to skip and the
     * last row. Registering the statement with the killer before executeQuery lets it be cancelled
     * while running. Every exception, including the "Abort required" SQLException and runtime
     * errors from the reader, is wrapped as a SelectException.
     */
    private static Result executeAsStatement(Select command, Connection connection, QueryStatus killer) throws SelectException {
        Dialect dialect = ((Dialectable) connection).getDialect();
        String sql = dialect.buildStatementSQL(command);
        if (null == sql) {
            throw new RuntimeException("Statement is null " + sql);
        }
        // Prepare the resultset reading
        Result result = new Result(command.getTokens());
        int lastRow = command.getMaxResults();
        int skipRows = command.getStartRow();
        result.setRowLimit(lastRow);
        result.setQuerySQL(sql);        
        try (Statement statement = connection.createStatement()) {
            if (killer != null) {
                killer.setCurrentStatement(statement);
                killer.addMessage(" - " + "Execution de la requete (de 5 à 30s en fonction de la complexité)");
            }

            if (killer != null && killer.isAbortMode()) {
                throw new SQLException("Abort required");
            }
            try ( ResultSet rs = statement.executeQuery(sql);) {
                if (killer != null && killer.isAbortMode()) {
                    throw new SQLException("Abort required");
                }

                ResultSetReader rsReader = new ResultSetReader();
                rsReader.setKiller(killer);
                rsReader.setResultAndColumns(result, command.getTokens());
                rsReader.setLastAndSkipRows(lastRow, skipRows);
                rsReader.read(rs);
            }
        } catch (Exception e) {
            throw new SelectException(e, command, sql);
        } finally {
            // Detaching the statement here means the QueryStatus never keeps a reference to a
            // statement that the try-with-resources has already closed.
            if (killer != null) {
                killer.setCurrentStatement(null);
            }
        }
        return result;
    }

    /**
     * Owns the Statement it creates and closes it; on failure the PlainSQLException gets an empty
     * SQL string, since the built batch is not visible at this level.
     */
    protected static Result executeAsStatement(ReadonlyStatement command, Connection connection, QueryStatus killer) throws PlainSQLException  {
        try ( Statement statement = connection.createStatement();) {
            return executeAsStatement(command, statement, killer);
        } catch (SQLException e) {
            throw new PlainSQLException(e, command, "");
        } finally {
            if (killer != null) {
                killer.setCurrentStatement(null);
            }
        }
    }
    /**
     * The Statement itself must implement Dialectable. Build time covers only getCommand. Query
     * time is taken after constructResult, so it includes execution and metadata reading but not
     * row reading. The statistics are set on the Result from constructResult, and the method
     * returns whatever read(rs) gives back. This method never detaches the statement from the
     * killer; the Connection overload does that.
     */
    public static Result executeAsStatement(ReadonlyStatement command, Statement statement, QueryStatus killer) throws PlainSQLException  {
        SQLBatch sql = null;
        try{
            long buildBegin = System.currentTimeMillis();
            sql = command.getCommand(((Dialectable) statement).getDialect());
            // A batch with zero elements or more than one is rejected, because only a single query
            // can be read into one Result.
            if (sql.size() != 1) {
                throw new RuntimeException("Not implemented");
            }
            long buildEnd = System.currentTimeMillis();
            SQLBatchElement batchElem = sql.getFirst();
            String sqlStatement = batchElem.getSql();
            // Execution
            if (killer != null) {
                killer.setCurrentStatement(statement);
                killer.addMessage(" - " + "Execution de la requete (de 5 à 30s en fonction de la complexité)");
            }
            if (killer != null && killer.isAbortMode()) {
                throw new SQLException("Abort required");
            }
            long queryBegin = System.currentTimeMillis();
            // Fetch size is only a hint to the driver and is set only for limited statements.
            if(command.isLimitedStatement()) {
                statement.setFetchSize(1000);
            }
            try (ResultSet rs = statement.executeQuery(sqlStatement);) {
                if (killer != null && killer.isAbortMode()) {
                    throw new SQLException("Abort required");
                }
                // Full meta
                if (killer != null) {
                    killer.addMessage(" - " + "Recupération des metadata...");
                }
                ResultSetReader rsReader = new ResultSetReader();
                rsReader.setKiller(killer);
                rsReader.setRetrieveFullMeta(command.isRetrieveFullMeta());
                rsReader.setTableName(command.getTableName());
                rsReader.setLoadInBackground(command.isLoadInBackground());
                rsReader.setIgnoreReadErrors(command.isIgnoreReadErrors());
                rsReader.setLogProgression(command.isLogProgression());
                Result result = rsReader.constructResult(rs);
                result.getQueryStats().setBuildDuration(buildEnd-buildBegin);
                result.getQueryStats().setQueryDuration(System.currentTimeMillis() - queryBegin);
                if (logIfQueryLongerThan != 0 && result.getQueryStats().getQueryDuration() > logIfQueryLongerThan) {
                    Log.getCurrent().warn("Query too long " + result.getQueryStats().getQueryDuration() + "ms - " + result.getQuerySQL());
                }
                result = rsReader.read(rs);
                return result;
            }
        } catch (SQLException e) {
            throw new PlainSQLException(e, command,sql);
        }
    }
    /**
     * Execution in a prepared statement
     * @param command commande
     * @param connection
     * @param killer victime
     * @return
     * @throws PlainSQLException
     */
    public static Result executeAsPreparedStatement(ReadonlyStatement command, Connection connection, QueryStatus killer) throws PlainSQLException  {
        // The SQL and values come from the connection's dialect; as with the plain variant, only a
        // single-element batch is accepted.
        SQLBatch sql = command.getCommand(((Dialectable) connection).getDialect());
        if (sql.size() != 1) {
            throw new RuntimeException("Not implemented");
        }
        SQLBatchElement batchElem = sql.getFirst();
        String sqlStatement = batchElem.getSql();
        Result result = null;
        try {
            try ( PreparedStatement statement = connection.prepareStatement(sqlStatement);) {
                // The command's read options are unpacked into the shared private execute, which
                // binds the element's values and reads the rows.
                result = execute(command.isRetrieveFullMeta(), command.getTableName(),command.isLoadInBackground(), command.isIgnoreReadErrors(), command.isLogProgression(), killer, statement, batchElem.getValues());
            }
        } catch (SQLException e) {
            // The exception carries both the statement text and the whole batch.
            throw new PlainSQLException(e, sqlStatement, command, sql);
        } finally {
            if (killer != null) {
                killer.setCurrentStatement(null);
            }
        }
        return result;
    }

   
    /**
     * Public entry with every reader option off and no QueryStatus. The caller owns the statement
     * and must close it; the ResultSet is closed here.
     */
    public static Result execute(PreparedStatement statement, Collection<?> values) throws SQLException {
        return execute(false, null, false, false, false, null, statement, values);
    }

    /**
     * Shared prepared-statement read: register with the killer, check for abort, bind values from
     * index 1, execute, check for abort again, then read. It does not detach the statement from
     * the killer, so callers do that in their own finally blocks.
     */
    private static Result execute(boolean retrieveFullMeta, String tableName, boolean loadInBackground, boolean ignoreReadErrors, boolean logProgression, QueryStatus killer, PreparedStatement statement, Collection<?> values) throws SQLException {
        if (killer != null) {
            killer.setCurrentStatement(statement);
            killer.addMessage(" - " + "Construction requete");
        }

        if (killer != null && killer.isAbortMode()) {
            throw new SQLException("Abort required");
        }

        int i = 1;
        for (Object contents : values) {
            fillStatement(statement, i, contents, Types.VARCHAR);
            i++;
        }
        if (killer != null) {
            killer.addMessage(" - " + "Execution de la requête (de 5 à 30s en fonction de la complexité)...");
        }
        try (ResultSet rs = statement.executeQuery();) {
            if (killer != null && killer.isAbortMode()) {
                    throw new SQLException("Abort required");
            }
            if (killer != null) {
                killer.addMessage(" - " + "Recupération des metadata...");
            }
            ResultSetReader rsReader = new ResultSetReader()
                            .setTableName(tableName).setRetrieveFullMeta(retrieveFullMeta).setKiller(killer)
                            .setLoadInBackground(loadInBackground).setIgnoreReadErrors(ignoreReadErrors)
                            .setLogProgression(logProgression);
            return rsReader.read(rs);
        }
    }
    /**
     * Reads only the column metadata of an open ResultSet, without any table name.
     */
    public static PhysicalColumn[] readSimpleMetaData(ResultSet rs) throws SQLException {
        return new MetaDataReader().read(rs);
    }
    
    /**
     * Passes the table name and true to MetaDataReader for the fuller variant of the column
     * metadata.
     */
    public static PhysicalColumn[] readFullMetaData(ResultSet rs, String tableName) throws SQLException {
        return new MetaDataReader(tableName, true).read(rs);
    }

    /**
     * Reads rows with only the metadata options set, with no killer and no row limits.
     */
    protected static Result readResultSet(ResultSet rs, boolean retrieveFullMeta, String tableName) throws SQLException {
        ResultSetReader rsReader = new ResultSetReader().setRetrieveFullMeta(retrieveFullMeta).setTableName(tableName);
        return rsReader.read(rs);
    }


    public static final boolean FACTORISE_OCCURENCES = true;

    /**
     * Execute a select using a prepared statement.
     *
     * @param command
     * @param connection
     * @param killer
     * @return a result
     * @throws SelectException
     */
    private static Result executeAsPreparedStatement(Select command, Connection connection, QueryStatus killer) throws SelectException {
        // Starts as an empty string so the catch at the end can build a SelectException even when
        // the dialect fails before any SQL exists.
        String sql = "";
        // Prepare the resultset reading
        Result result = new Result(command.getTokens());
        // The reader is created outside the try so it is bound to the prepared Result before any
        // SQL is built.
        ResultSetReader rsReader = new ResultSetReader().setKiller(killer);

        try {
            int lastRow = command.getMaxResults();
            int skipRows = command.getStartRow();
            result.setRowLimit(lastRow);
            rsReader.setResultAndColumns(result, command.getTokens());
            rsReader.setLastAndSkipRows(lastRow, skipRows);

            {

                long buildBegin = System.currentTimeMillis();

                Dialect dialect = ((Dialectable) connection).getDialect();
                sql = dialect.buildPreparedStatementSQL(command);
                Log.getCurrent().info("Run " + sql);

                // The stored query SQL is the literal statement form, used in logs and the
                // slow-query warning, while the executed SQL uses placeholders. Build duration
                // covers both dialect calls.
                result.setQuerySQL(dialect.buildStatementSQL(command));
                result.getQueryStats().setBuildDuration(System.currentTimeMillis() - buildBegin);
                if (null == sql) {
                    throw new RuntimeException("Statement is null " + sql);
                }
            }
            
            // Query duration starts here, so it includes preparing the statement, binding values
            // and executeQuery, but not row reading, which is timed separately as retrieve
            // duration.
            long queryBegin = System.currentTimeMillis();

            try {
                try (PreparedStatement statement = connection.prepareStatement(sql);) {
                    if (killer != null) {
                        killer.setCurrentStatement(statement);
                        killer.addMessage("   - " + "Construction requete");
                    }

                    if (killer != null && killer.isAbortMode()) {
                        throw new SQLException("Abort required");
                    }

                    int i = 1;
                    // The values come from the statement's dialect and must follow the same order
                    // as the placeholders that buildPreparedStatementSQL produced, because they
                    // are bound by position.
                    for (Object contents : ((Dialectable) statement).getDialect().getValues(command)) {
                        fillStatement(statement, i, contents, Types.VARCHAR);
                        i++;
                    }
                    
                    if (killer != null) {
                        killer.addMessage("   - " + "Execution de la requête (de 5 à 30s en fonction de la complexité)...");
                    }
                    try (ResultSet rs = statement.executeQuery();) {
                        result.getQueryStats().setQueryDuration(System.currentTimeMillis()-queryBegin);
                        if (logIfQueryLongerThan != 0 && result.getQueryStats().getQueryDuration() > logIfQueryLongerThan) {
                            Log.getCurrent().warn("Query too long " + result.getQueryStats().getQueryDuration() + "ms - " + result.getQuerySQL());
                        }
                        if (killer != null && killer.isAbortMode()) {
                            throw new SQLException("Abort required");
                        }
                        long extractBegin = System.currentTimeMillis();
                        rsReader.read(rs);
                        result.getQueryStats().setRetrieveDuration(System.currentTimeMillis()-extractBegin);
                    }
                }
            } finally {
                if (killer != null) {
                    killer.setCurrentStatement(null);
                }
            }
        } catch (Exception e) {
            throw new SelectException(e, command, sql);
        }
        return result;
    }


    /**
     * Only the two shown Insert subtypes are supported; any other subtype fails with a
     * RuntimeException instead of an InsertException.
     */
    protected static void execute(Insert command, Connection connection) throws InsertException {
        if (command instanceof InsertResult) {
            execute((InsertResult) command, connection);
        } else if (command instanceof InsertFromSelect) {
            execute((InsertFromSelect) command, connection);
        } else {
            throw new RuntimeException("Not Implemented");
        }
    }

    /**
     * Runs only the first element of the dialect's batch with its values bound by position; the
     * InsertException is given null where the insert from a Result would pass its data.
     */
    protected static void execute(InsertFromSelect command, Connection connection) throws InsertException {
        SQLBatch batch = new SQLBatch();
        Dialect dialect = ((Dialectable) connection).getDialect();
        dialect.buildSQL(command,false, batch);
        SQLBatchElement batchElem = batch.getFirst();
        String sql = batchElem.getSql();
        if (null == sql) {
            throw new RuntimeException("Statement is null");
        }
        try (
            PreparedStatement statement = connection.prepareStatement(sql);
        ) {
            int i=1;
            Collection<?> values = batchElem.getValues();
            for (Object contents : values) {
                fillStatement(statement, i, contents, Types.VARCHAR);
                i++;
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new InsertException(e, command, sql, null);
        }
    }

   
    /**
     * Execution avec insert
     * @param command
     * @param connection
     * @throws InsertException
     */
    protected static void execute(InsertResult command, Connection connection) throws InsertException {
        // Inserts every row of the command's Result. currentRowRef starts at -1, meaning no row
        // has begun, and it is reported in the InsertException together with the last column and
        // value bound.
        AtomicInteger currentRowRef = new AtomicInteger(-1);
        Result result = command.getData();
        
        // With autocommit on, each executed row or batch is committed by itself, so rows skipped
        // under ignoreErrors do not undo the others. The connection is left in autocommit mode
        // when the method returns.
        if(command.isUseAutoCommit() || command.isIgnoreErrors()) {
            Log.getCurrent().warn("Use autocommit : proceed carefully with this ");
            try {
                connection.setAutoCommit(true);		    
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        // Lambdas can only capture effectively final variables, so the last column and value bound
        // are kept in references, which the catch block reads for its error message.
        AtomicReference<Token> lastColumnRef = new AtomicReference<>();
        AtomicReference<Object> contentsRef = new AtomicReference<>();

        String sql;
        if (command.isConsummerMode()) {
            sql = ((Dialectable) connection).getDialect().buildInsertContents(result.getTable(), command.isCarSpecials());
        } else {
            // The insert statement is created with only "edited" columns : if the first rows are edited, but not the another, only these columns are inserted.
            sql = ((Dialectable) connection).getDialect().buildInsertContentsOnlyOnUsedColumns(command.getDest(), result, command.isCarSpecials());
        }
        
        // The check runs after the SQL is built but before a statement is prepared; when the row
        // count is zero at this moment, nothing is executed.
        if (result.getRowCount() == 0) {
            String msge;
            if (null != command.getDest()) {
                msge = command.getDest().getName() + ": Nothing to insert";
            } else {
                msge = "Nothing to insert";
            }
            Log.getCurrent().info(msge);
            return;
        }
        // Holds the ParameterMetaData once fetched, or Boolean.TRUE once fetching has failed;
        // getType reads and updates it.
        AtomicReference<Object> metaDataWrapper = new AtomicReference<>();
        try (
            PreparedStatement ps = connection.prepareStatement(sql);
        ){
            // col counts only the bound columns, so parameter indices stay consecutive when
            // unedited columns are skipped. For example, with columns A edited, B not edited and C
            // edited, A is bound at 1 and C at 2, which matches the edited-column SQL. Checked
            // exceptions are wrapped because IntConsumer cannot throw them.
            IntConsumer fillStatementHandler = rowIndex->{
                try{
                    int col = 0;
                    for (Token column : result.getColumns()) {
                        // If columns was not edited, we kip it
                        if(!command.isConsummerMode()) {
                            if (!result.isColumnEdited(column)) {                     
                                continue;
                            }
                        }
                        lastColumnRef.set(column);
                        Object contents = result.get(rowIndex, column);
                        contentsRef.set(contents);
                        int type = getType(result, ps, metaDataWrapper, col, column);
                        fillStatement(ps, col + 1, contents, type);
                        col++;
                    }
                } catch(Exception ex) {
                    throw new RuntimeException(ex);
                }
            };
            // With ignoreErrors a failing row is logged with its HTML rendering and skipped;
            // otherwise the failure stops the whole insert.
            IntConsumer psUpdateHandler = rowIndex->{
                try{
                    if(command.isIgnoreErrors()) {
                        try{
                            ps.executeUpdate();
                        }catch(Exception ex) {
                            Log.getCurrent().info("Ignores " + ex.toString() + " for line <br>"+result.toHTML(rowIndex));
                        }
                    }
                    else{
                        ps.executeUpdate();
                    }
                }catch(Exception ex) {
                    throw new RuntimeException(ex);
                }
            };

            // Logs every getLogCount rows, skipping row 0; a log count of zero makes the modulo
            // throw ArithmeticException.
            IntConsumer logHandler = rowIndex->{
                if(rowIndex !=0 && rowIndex % command.getLogCount()==0){
                    Log.getCurrent().info("Writed "+rowIndex +" on " + result.getRowCount()+" " + result.getTable());
                }
            };
            // Row-by-row handler: bind, execute at once, then log. It is replaced below when
            // batching is enabled.
            IntConsumer rowHandler = rowIndex->{
                currentRowRef.set(rowIndex);
                // Set the values to the prepared statement
                fillStatementHandler.accept(rowIndex);
                // Execute the statement
                psUpdateHandler.accept(rowIndex);
                logHandler.accept(rowIndex);
            };
            // A batch size of 0 or 1 keeps row-by-row execution.
            boolean batchMode = command.getBatchSize()>1;
            AtomicReference<IntConsumer> psBatchHandlerRef = new AtomicReference<>();
            AtomicBoolean needBatchExecute = new AtomicBoolean(false);
            if(batchMode) {
                IntConsumer psBatchHandler;
                // Row index of the last flush, used to name the range of rows in an ignored batch
                // failure.
                AtomicInteger lastBatchRowRef = new AtomicInteger(0);
                psBatchHandler = (rowIndex)-> {
                    try {
                        if(command.isIgnoreErrors()) {
                            try{
                                ps.executeBatch();                             
                            }catch(Exception ex) {
                                // The logged range runs from the last flush row to the current
                                // row, because a failed batch does not say which row caused the
                                // error.
                                Result subResult = result.subResult(lastBatchRowRef.get(),rowIndex);                              
                                Log.getCurrent().info("Ignores " + ex.toString() + " for lines between "+lastBatchRowRef+ " and " +rowIndex +" <br>"+subResult.toHTML());
                                Log.getCurrent().info("Set batchSize=1 for the " + InsertResult.class.getSimpleName() + " to have precise row error");
                            }
                        }else {
                            ps.executeBatch();
                        }
                    }catch(Exception ex) {
                        throw new RuntimeException(ex);
                    }
                };
                // Set handlers
                psBatchHandlerRef.set(psBatchHandler);
                // Batching handler: each row is added to the batch, and the batch is flushed when
                // the row index is a positive multiple of the batch size. With a batch size of
                // 100, rows 0 to 100 are flushed together at row 100 (101 rows), then rows 101 to
                // 200 at row 200. needBatchExecute records whether rows are still waiting after
                // the last flush.
                rowHandler = (rowIndex)->{
                    try {
                        currentRowRef.set(rowIndex);
                        // Set the values to the prepared statement
                        ps.clearParameters();
                        fillStatementHandler.accept(rowIndex);;
                        ps.addBatch();
                        if (rowIndex > 0 && rowIndex % command.getBatchSize() == 0) {
                            psBatchHandler.accept(rowIndex);
                            ps.clearBatch();
                            lastBatchRowRef.set(rowIndex);
                            needBatchExecute.set(false);
                        } else {
                            needBatchExecute.set(true);
                        }
                        logHandler.accept(rowIndex);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                };
            }
            // Consumer mode inserts rows while the Result is still loading: it loops until loading
            // has finished and every row is handled. When the next row is not loaded yet, it polls
            // again without sleeping. A loading exception is rethrown, and each row is cleared
            // after insertion to free it.
            if (command.isConsummerMode()) {
                int i = 0;
                while (!result.isFullyLoaded() || i < result.getRowCount()) {
                    if (result.getException() != null) {
                        throw result.getException();
                    }
                    // Wait until the row is loaded 
                    if (result.isRowLoaded(i)) {
                        rowHandler.accept(i);
                        result.clearRow(i);
                        i++;
                    }
                }
            } else {
                for (int row = 0; row < result.getRowCount(); row++) {
                    rowHandler.accept(row);
                }
            }
            // Rows added after the last flush are still waiting in the batch; the last row index
            // is passed so an ignored failure logs the right range.
            if(batchMode && needBatchExecute.get()) {
                // Don't forget to run last batch
                int row = currentRowRef.get();
                psBatchHandlerRef.get().accept(row);                
            }            
            
        } catch (Exception e) {
            // Every failure, including RuntimeExceptions wrapped by the handlers, is reported with
            // the row, value and column being processed when it happened.
            throw new InsertException(e, command, sql, result, currentRowRef.get(), contentsRef.get(), lastColumnRef.get());
        }
    }

    /**
     * Picks the null type for a parameter. A non-zero column type from the source Result is used
     * first. Otherwise the type comes from the statement's parameter metadata, fetched once per
     * insert and cached in the wrapper, and VARCHAR is the fallback. A fetched type is also stored
     * on the token. After one failed fetch the wrapper holds Boolean.TRUE, so later rows skip the
     * lookup and use VARCHAR.
     */
    private static int getType(Result result, PreparedStatement ps, AtomicReference<Object> metaDataWrapper, int col, Token column) throws SQLException {
        // Use the source column type to avoid types conflict
        Integer ct = result.getColumnType(column);
        int type = (ct != null && ct != 0)?ct:Types.VARCHAR;
        // Try to have parameter type
        if (null == ct || ct == 0) {
            ParameterMetaData metaData = null; 
            Object metaDataOrBroken = metaDataWrapper.get();
            if (!Boolean.TRUE.equals(metaDataOrBroken)) {
                metaData = (ParameterMetaData)metaDataOrBroken;
                try {  
                    if (null == metaData) {
                        metaData = ps.getParameterMetaData();
                        metaDataWrapper.set(metaData);
                    }
                    if (null != metaData) {
                        type = metaData.getParameterType(col + 1);
                        column.setColumnType(type);
                    }
                } catch (SQLException ex) {
                    // Parameter metadata unavailable: remember it so it is not asked again
                    Log.getCurrent().trace("Could not load parameter metadata", ex);
                    metaDataWrapper.set(Boolean.TRUE);
                }
            }
        }
        return type;
    }

    /**
     * Returns an open statement that the caller must close. If binding fails, the statement is
     * closed here and the error is rethrown, with any close failure attached as suppressed. The
     * buffer only builds a log line showing the SQL followed by its bound values.
     */
    public static PreparedStatement getStatement(Select command, Connection connection) throws SQLException {
        String sql = ((Dialectable) connection).getDialect().buildPreparedStatementSQL(command);
        if (null == sql) {
            throw new RuntimeException("Statement is null " + sql);
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        StringBuilder buf = new StringBuilder(sql);
        buf.append(" with (");
        int i = 1;
        try {
            for (Object contents : ((Dialectable) statement).getDialect().getValues(command)) {
                fillStatement(statement, i, contents, Types.VARCHAR);
                buf.append(" " + contents);
                i++;
            }
        } catch (SQLException | RuntimeException e) {
            try {
                statement.close();
            } catch (SQLException closeEx) {
                e.addSuppressed(closeEx);
            }
            throw e;
        }
        buf.append(")");
        Log.getCurrent().info("Running " + buf);
        return statement;
    }

    /**
     * Uses the command's default version instead of a dialect and ignores any values. The handler
     * gets an open ResultSet that is closed once handle returns, so the handler must not keep it.
     */
    public static <T> T executeAsStatement(ReadonlyStatement command, ResultSetHandler<T> rsh, Connection conn) throws Exception {
        SQLBatchElement batchElem = command.getDefaultVersion().getFirst();
        String sql = batchElem.getSql();        
        try ( Statement stmt = conn.createStatement();) {
            try (ResultSet rs = stmt.executeQuery(sql);) {
                return rsh.handle(rs);
            }
        } 
    }

    /**
     * Same as the plain variant, but binds the default version's values by position before
     * executing.
     */
    public static <T> T executeAsPreparedStatement(ReadonlyStatement command, ResultSetHandler<T> rsh, Connection conn) throws Exception {
        SQLBatchElement batchElem = command.getDefaultVersion().getFirst();
        String sql = batchElem.getSql();
        try ( PreparedStatement stmt = conn.prepareStatement(sql);) {
            
            int i = 1;
            for (Object contents : batchElem.getValues()) {
                fillStatement(stmt, i, contents, Types.VARCHAR);
                i++;
            }            
            try (ResultSet rs = stmt.executeQuery();) {
                return rsh.handle(rs);
            }            
        }
    }

    /**
     * Runs the same prepared query once per argument row and returns one Result per row, in the
     * order of the arguments; no argument rows give an empty array. Parameters are cleared between
     * runs. The first run reads its columns from the result set, and later runs reuse those
     * columns.
     */
    public static Result[] execute(ReadonlyBatchStatement command, Connection conn) throws SQLException {
        String query = command.getQuery();
        Result r = null;
        ResultSetReader rsReader = new ResultSetReader();
        try (
            PreparedStatement stmt = conn.prepareStatement(query);
        ) {
            Object[][] args = command.getArgs();
            int length = args.length;
            Result[] results = new Result[length];
            PhysicalColumn[] columns = null;
            for (int batchIndex = 0; batchIndex < length; batchIndex++) {
                stmt.clearParameters();
                Object[] contents = args[batchIndex];
                int i = 1;
                for (Object content : contents) {
                    fillStatement(stmt, i, content, Types.VARCHAR);
                    i++;
                }
                try (ResultSet rs = stmt.executeQuery();) {
                    if (batchIndex == 0) {
                        // Read metadata
                        columns = new MetaDataReader().read(rs);
                    }
                    // Read rs
                    if(batchIndex==0){
                        // The first read builds the columns from the result set, and they are kept
                        // so later runs get a Result with the same shape.
                        r = rsReader.read(rs);
                        columns = (PhysicalColumn[]) rsReader.getColumns(); 
                    }else {
                        r = new Result(columns);
                        rsReader.setResultAndColumns(r,columns);
                        r = rsReader.read(rs);
                    }
                    results[batchIndex] = r;
                }
            }
            return results;
        }
    }


    /**
     * Builds one query by repeating the base query once per argument row, joined with UNION ALL,
     * and binds every row's values in one running index sequence. For example, 3 argument rows of
     * 2 values give the base query three times with parameters 1 to 6. With no argument rows, the
     * base query is still prepared once and run with nothing bound.
     */
    public static Result executeUnion(ReadonlyBatchStatement command, Connection conn) throws SQLException {
        String baseQuery = command.getQuery();
        Object[][] args = command.getArgs();
        StringBuilder query = new StringBuilder(baseQuery);
        int l = args.length;
        for(int i=1;i<l;i++){
            query.append("\n UNION ALL ");
            query.append(baseQuery);
        }

        try (
            PreparedStatement stmt = conn.prepareStatement(query.toString());
        ) {            
            int length = args.length;
            int i = 1;
            for (int batchIndex = 0; batchIndex < length; batchIndex++) {                
                Object[] contents = args[batchIndex];
                for (Object content : contents) {
                    fillStatement(stmt, i, content, Types.VARCHAR);
                    i++;
                }
            }
            try (ResultSet rs = stmt.executeQuery();) {
                return new ResultSetReader().read(rs);
            }
        }
    }

    /**
     * Runs the same update once per argument row, either at once or collected into one JDBC batch.
     * Update counts are added to the command's existing count instead of replacing it, so a
     * command that is run again keeps adding to its total.
     */
    public static void execute(WritableBatchStatement command, Connection conn) throws PlainSQLException {
        String query = command.getQuery();
        try {
            try(
                PreparedStatement stmt = conn.prepareStatement(query);
            ) {
                Object[][] args = command.getArgs();
                for (Object[] contents : args) {
                    stmt.clearParameters();
                    int i = 1;
                    for (Object content : contents) {
                        fillStatement(stmt, i, content, Types.VARCHAR);
                        i++;
                    }
                    if (command.isExecuteAsBatch()) {
                        stmt.addBatch();
                    } else {
                        int updateCount = stmt.executeUpdate();
                        command.setUpdateCount(updateCount + command.getUpdateCount());
                    }
                }
                // In batch mode all rows are sent together here, and each per-row count from the
                // driver is added to the command's total.
                if (command.isExecuteAsBatch()) {
                    int[] updateCounts = stmt.executeBatch();
                    for (int updateCount : updateCounts) {
                        command.setUpdateCount(updateCount + command.getUpdateCount());
                    }
                }
            }
        } catch (SQLException e) {
            throw new PlainSQLException(e, command, query);
        }
    }

}
