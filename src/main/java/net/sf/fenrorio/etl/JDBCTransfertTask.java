package net.sf.fenrorio.etl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.tasks.Task;
import net.sf.fenrorio.data.Result;

/**
 * Template for one JDBC copy run. compute drives a fixed sequence of steps, and subclasses supply
 * the connections, the statements and the row loop. Destination writes share one transaction that
 * compute commits or rolls back itself.
 */
public abstract class JDBCTransfertTask extends Task {
    /**
     * -1 means no count is known yet. countSourceData replaces it only when a count statement
     * returns a row.
     */
    protected int rowsToProcessCount = -1;
    /**
     * Never changed here. It feeds the progress text and endTransfert, so moveData has to keep it
     * up to date.
     */
    protected int rowsProcessedCount = 0;
    /** Source Connection */
    protected Connection sourceCn;
    /** Dest Connection */
    protected Connection destCn;
    /** SourceStatement */
    protected PreparedStatement sourceSt;
    /** Dest Statement */
    protected PreparedStatement destSt;
    /** Source ResultSet */
    protected ResultSet sourceRs = null;
    /** Source metaData */
    protected ResultSetMetaData sourceRsMetaData = null;
    /** Transfer success flag */
    protected boolean validTransfert = false;

    /** @return true if process Need to be execute */
    protected boolean initialize () throws Exception {
        return true;
    }

    protected Progression progression = new Progression();

    @Override
    public final void compute () {
        // Every later step logs through Log.getCurrent, so the per-task log must be set before
        // anything else.
        initLog();
        Log.getCurrent().warn("BEGIN");
        boolean isCritical = false;
        try {
            // Resets the clock so durations count from this run, not from when the task was built.
            progression.startTimer();
            setProgression(Progression.INITIALIZE_PROCESSES);
            // Initialisation
            if (initialize()) {
                // The destination is opened before the source. If opening the source fails, the
                // catch block still has a destination connection to roll back and to use in
                // processError.
                setProgression(Progression.OPEN_DESTINATION);
                // Build Destination
                openDestination();
                setProgression(Progression.OPEN_SOURCE);
                // Build Source
                openSource();
                setProgression(Progression.BEGIN_TRANSFERT);
                // Both connections exist from here on, so any later failure is logged as critical.
                isCritical = true;
                if (beginTransfert(sourceCn, destCn)) {
                    // Compute source data count for progression
                    setProgression(Progression.COUNT_SOURCE_DATA);
                    // Runs before the data query so the row total appears in the QUERY_SOURCE
                    // message and in later progress output.
                    countSourceData();
                    setProgression(Progression.OPEN_SOURCE_STATEMENT);
                    // Build Source Statement
                    openSourceStatement();
                    setProgression(Progression.QUERY_SOURCE,
                            rowsToProcessCount + " rows");
                    // Query Source DataBase
                    setSourceRs(querySource());
                    setProgression(Progression.GET_SOURCE_METADATA);
                    // Get source meta data
                    setSourceRsMetaData(getSourceRs().getMetaData());
                    setProgression(Progression.OPEN_DEST_STATEMENT);
                    // Build Statement
                    openDestStatement();
                    setProgression(Progression.MOVE_DATA);
                    // move Data
                    moveData();
                    // Cursor and statements are closed before endTransfert and the commit.
                    // endTransfert still receives both open connections.
                    setProgression(Progression.CLOSE);
                    // Close statement
                    closeSourceRs();
                    closeDestStatement();
                    closeSourceStatement();
                    setProgression(Progression.END_TRANSFERT);
                    // notify
                    endTransfert(sourceCn, destCn, rowsProcessedCount);
                    setProgression(Progression.COMMIT_TRANSFERT);
                    // Commit Transfert
                    getDestCn().commit();
                    setValidTransfert(true);
                } else {
                    // Nothing to do
                    getDestCn().commit();
                    setValidTransfert(true);
                }
            } else {
                // This return skips the END log and Log.removeCurrent below. The finally block
                // still runs and closes both sides.
                Log.getCurrent().warn("Nothing to do");
                return;
            }
        } catch (Throwable e) {
            setValidTransfert(false);
            logError(null, e, isCritical);
            // destCn is still null when the failure came before openDestination, for example in
            // initialize. There is then nothing to roll back.
            if (getDestCn() != null) {
                try {
                    // The partial transfer is undone first, so the commit after processError
                    // persists only what processError wrote, not half-moved rows.
                    setProgression(Progression.ROLLBACK_TRANSFERT);
                    // Rollback Transfert
                    getDestCn().rollback();
                    setProgression(Progression.PROCESS_ERROR);
                    processError(e);
                    setProgression(Progression.COMMIT_ERROR_PROCESS);
                    getDestCn().commit();
                } catch (Exception processingError) {
                    // A failure while handling the first error is logged as non-critical. Neither
                    // error is rethrown.
                    logError(null, processingError, false);
                    try {
                        setProgression(Progression.ROLLBACK_ERROR_PROCESS);
                        // Rollback Transfert
                        getDestCn().rollback();
                    } catch (Exception rollbackError) {
                        // Nothing to do
                    }
                }
            }
        } finally {
            // Close Statement/resultSet
            // Close connection
            setProgression(Progression.FINALLY);
            // Runs on every path, including the early return, and always before the connections
            // are closed.
            finallyCommand(sourceCn, destCn);
            try {
                // Commits whatever finallyCommand wrote on the destination. Failures here are
                // ignored.
                if (getDestCn() != null) {
                    getDestCn().commit();
                }
            } catch (SQLException e) {
                // No Problem
            }
            // close() swallows every exception, so one failed or null resource never stops the
            // others from being closed.
            close();
        }
        // Display Success/ Errors
        if (isValidTransfert()) {
            Log.getCurrent().warn("END - NO PROBLEM");
        } else {
            Log.getCurrent().error("END - WE HAVE ERRORS");
        }
        Log.removeCurrent();
    }

    protected void initLog () {
        Log.setCurrent(getTaskId().getId(), getTaskId().getCategory());
    }

    public int getRowsProcessedCount () {
        return rowsProcessedCount;
    }

    public int getRowsToProcessCount () {
        return rowsToProcessCount;
    }

    /**
     * Pads to three characters: 1234 of 5000 rows gives 24, returned as " 24%". "????" is returned
     * when the total is unknown (-1) or zero, which also avoids dividing by zero.
     */
    public String getProgressionPercent () {
        if (rowsToProcessCount == -1 || rowsToProcessCount == 0) {
            return "????";
        }
        int percent = (int) ((long) rowsProcessedCount * 100 / rowsToProcessCount);
        StringBuffer sb = new StringBuffer();
        sb.append(percent);
        while (sb.length() < 3) {
            sb.insert(0, " ");
        }
        sb.append("%");
        return sb.toString();
    }

    @Override
    public String getStatusInformation () {
        return getProgression();
    }

    protected ResultSet getSourceRs () {
        return sourceRs;
    }

    protected Connection getSourceCn () {
        return sourceCn;
    }

    protected Connection getDestCn () {
        return destCn;
    }

    protected PreparedStatement getDestSt () {
        return destSt;
    }

    protected PreparedStatement getSourceSt () {
        return sourceSt;
    }

    public String getProgression () {
        return progression.getStatus();
    }

    public boolean isValidTransfert () {
        return validTransfert;
    }

    protected void processError (Throwable e) throws Exception {
    }

    protected ResultSet querySource () throws Exception {
        return getSourceSt().executeQuery();
    }

    protected void setDestCn (Connection aDestCn) {
        destCn = aDestCn;
    }

    protected void setDestSt (PreparedStatement statement) throws Exception {
        destSt = statement;
    }

    protected void setSourceRs (ResultSet rs) {
        sourceRs = rs;
    }

    protected void setSourceCn (Connection sourceCn) {
        this.sourceCn = sourceCn;
    }

    protected void setSourceSt (PreparedStatement sourceSt) {
        this.sourceSt = sourceSt;
    }

    /**
     * Every status change is also written to the log at info level.
     */
    public void setProgression (int status, String info) {
        progression.setStatus(status, info);
        logProgression();
    }

    public void setProgression (int status) {
        setProgression(status, null);
    }

    public void setValidTransfert (boolean aValidTransfert) {
        validTransfert = aValidTransfert;
    }

    protected void close () {
        closeSource();
        closeDest();
    }

    /**
     * Each close is attempted on its own. A null or already closed statement or connection just
     * falls into the ignored catch.
     */
    protected void closeDest () {
        try {
            closeDestStatement();
        } catch (Exception e) {
            /* Nothing to do */
        }
        try {
            getDestCn().close();
            // Cleared only when close succeeded.
            destCn = null;
        } catch (Exception e) {
            /* Nothing to do */
        }
    }

    /**
     * Throws if no destination statement was opened. In compute that becomes a transfer error,
     * while closeDest ignores it.
     */
    protected void closeDestStatement () throws Exception {
        getDestSt().close();
        setDestSt(null);
    }

    protected void closeSourceRs () throws Exception {
        getSourceRs().close();
        setSourceRs(null);
    }

    protected void closeSource () {
        try {
            closeSourceRs();
        } catch (Exception e) {
            /* Nothing to do */
        }
        try {
            closeSourceStatement();
        } catch (Exception e) {
            /* Nothing to do */
        }
        try {
            getSourceCn().close();
            sourceCn = null;
        } catch (Exception e) {
            /* Nothing to do */
        }
    }

    protected void closeSourceStatement () throws Exception {
        getSourceSt().close();
        setSourceSt(null);
    }

    /**
     * Autocommit is off so compute decides every commit and rollback itself. Failing to set these
     * parameters is logged as critical and rethrown.
     */
    protected void openDestination () throws Exception {
        setDestCn(buildDestConnection());
        try {
            getDestCn().setReadOnly(false);
            getDestCn().setAutoCommit(false);
        } catch (Exception e) {
            Log.getCurrent()
                    .critical("Unable to set db parameters in "
                            + getClass().getSimpleName(), e);
            throw e;
        }
    }

    protected void openDestStatement () throws Exception {
        setDestSt(buildDestStatement(getDestCn()));
    }

    protected void openSource () throws Exception {
        setSourceCn(buildSourceConnection());
        // The task never writes through the source connection; read-only is a hint to the driver.
        getSourceCn().setReadOnly(true);
    }

    protected void openSourceStatement () throws Exception {
        setSourceSt(buildSourceStatement(getSourceCn()));
    }

    /** Compute Data count */
    protected void countSourceData () throws SQLException {
        // A null count statement leaves rowsToProcessCount at -1, so the percentage shows "????".
        // Only the first column of the first row is used; an empty or multi-row result is logged,
        // not thrown.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = buildSourceCountStatement(getSourceCn());
            if (ps != null) {
                rs = ps.executeQuery();
                if (rs.next()) {
                    rowsToProcessCount = rs.getInt(1);
                } else {
                    Log.getCurrent().error("Source Row Count contains no rows");
                }
                if (rs.next()) {
                    Log.getCurrent().error("Source Row Count contains more than 1 row");
                }
            }
        } catch (SQLException e) {
            Log.getCurrent().error("Source Row Count fail", e);
            throw e;
        } finally {
            // rs and ps may still be null here. The resulting exception is swallowed like any
            // other close failure.
            try {
                rs.close();
            } catch (Exception e2) {
                /* Nothing to do */
            }
            try {
                ps.close();
            } catch (Exception e) {
                /* Nothing to do */
            }
        }
    }

    /**
     * Move the data from the source result set to the destination statement.
     */
    protected abstract void moveData () throws Exception;

    /**
     * Use this method to create a comprehansible comment when you call
     * {@link #logError(Result, Throwable, boolean)}
     * 
     * @param data
     */
    protected abstract String toString (Object data);

    /**
     * Call {@link #setProgression(int, String)} then {@link Log#info(String)}
     * 
     * @param data
     */
    protected void logProgression (Object data) {
        // Sets MOVE_DATA with "processed on total", e.g. "40000 on 125000", which also logs the
        // status. The row description is logged after it.
        setProgression(Progression.MOVE_DATA, rowsProcessedCount + " on "
                + rowsToProcessCount);
        Log.getCurrent().info(toString(data));
    }

    /**
     * Just display an error.
     * 
     * @param data
     * @param e
     */
    protected void logError (Result data, Throwable e) {
        logError(data, e, false);
    }

    private final DateFormat formater = DateFormat.getDateTimeInstance();

    /**
     * Display an error, logged as critical when isCritical is true.
     * 
     * @param data
     * @param e
     */
    protected void logError (Result data, Throwable e, boolean isCritical) {
        // The raw data is logged at warn level before the error itself.
        Log.getCurrent().warnNoFormat(data);
        if (isCritical) {
            // Critical entries also carry a timestamp, the class name and the task id.
            String currentClass = formater.format(new Date()) + " - "
                    + getClass().getName() + "/" + getTaskId().getId();
            Log.getCurrent().critical(currentClass + " : " + toString(data), e);
        } else {
            Log.getCurrent().error(toString(data), e);
        }
    }

    protected void logProgression () {
        Log.getCurrent().info(getProgression());
    }

    protected void log (String message) {
        Log.getCurrent().info(message);
    }

    protected void debug (String message) {
        Log.getCurrent().debug(message);
    }

    /** @return true if JDBCTransfertTask Need to be execute */
    protected abstract boolean beginTransfert (Connection sourceCn,
            Connection destCn) throws Exception;

    /**
     * 
     * @param sourceCn
     * @param destCn
     * @param rowCount
     */
    protected abstract void endTransfert (Connection sourceCn, Connection destCn,
            int rowCount) throws Exception;

    /**
     * Build the source connection. Don't forget to create a finally command to
     * close the source Connection.
     * 
     * @return
     */
    protected abstract Connection buildSourceConnection () throws SQLException;

    /**
     * Build the dest connection. Don't forget to create a finally command to
     * close the dest Connection.
     * 
     * @return
     */
    protected abstract Connection buildDestConnection () throws SQLException;

    /**
     * Used in method {@link #moveData()} to log show the progression It
     * contains the number of row processed
     * 
     * @return 40000 by default
     */
    protected int getLogPeriodicity () {
        return 40000;
    }

    /**
     * build the source statement that will be used to retrieve the data from
     * source.
     * 
     * @param sourceCn
     * @return
     */
    protected abstract PreparedStatement buildSourceStatement (Connection sourceCn)
            throws SQLException;

    /**
     * build the statement that will be used to count the source rows.
     * 
     * @param sourceCn
     * @return
     */
    protected abstract PreparedStatement buildSourceCountStatement (
            Connection sourceCn) throws SQLException;

    /**
     * Build the statement for destination<br>
     * You can call it in initialize to reference directly the statement for
     * Insert.
     */
    protected abstract PreparedStatement buildDestStatement (Connection destCn)
            throws Exception;

    /**
     * Called at the end of the transfer, whatever its result.
     * 
     * @param sourceCn
     * @param destCn
     */
    protected abstract void finallyCommand (Connection sourceCn, Connection destCn);
    /**
     * @return the sourceRsMetaData
     */
    public ResultSetMetaData getSourceRsMetaData () {
        return sourceRsMetaData;
    }
    /**
     * @param data the sourceRsMetaData to set
     */
    public void setSourceRsMetaData (ResultSetMetaData data) {
        this.sourceRsMetaData = data;
    }
    /* (non-Javadoc)
     * @see net.sf.elvavex.tools.tasks.Task#getDurationString()
     */
    @Override
    public String getDurationString () {
        return progression.getDurationString();
    }
}
