package net.sf.fenrorio.command;

import java.sql.Statement;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.data.Result;

/**
 * Store the current status of a query, when a query is aborted it's set to true
 * The current statement is stored here too
 */
public class QueryStatus implements Command {

    /**
     * These fields are volatile because kill() sets abortMode and reads currentStatement from
     * other threads than the one running the query.
     */
    private volatile boolean abortMode = false;
    private volatile Result currentResult;
    private volatile Statement currentStatement;
    private final Message message;

    public QueryStatus(Message message) {
        this.message = message;
    }

    /**
     * The copy shares the same Message, result and statement. Text added through the copy is
     * visible in the original.
     */
    public QueryStatus(final QueryStatus queryStatus) {
        abortMode = queryStatus.abortMode;
        currentResult = queryStatus.currentResult;
        currentStatement = queryStatus.currentStatement;
        message = queryStatus.message;

    }

    @Override
    public boolean readOnly() {
        return false;
    }

    /**
     * @return the abortMode
     */
    public boolean isAbortMode() {
        return abortMode;
    }

    /**
     * Switch to abort mode
     */
    public void setAbortMode() {
        QueryStatus.this.abortMode = true;
    }

    /**
     * Link to the current result
     *
     * @return the currentResult
     */
    public Result getCurrentResult() {
        return currentResult;
    }

    /**
     * Set the current result
     *
     * @param currentResult the currentResult to set
     */
    public void setCurrentResult(Result currentResult) {
        this.currentResult = currentResult;
    }

    /**
     * The current SQL statement of the query
     *
     * @return the currentStatement
     */
    public Statement getCurrentStatement() {
        return currentStatement;
    }

    /**
     * Set the current statement
     *
     * @param currentStatement the currentStatement to set
     */
    public void setCurrentStatement(Statement currentStatement) {
        this.currentStatement = currentStatement;
    }

    public String getMessage() {
        return message.toString();
    }

    public void addMessage(String status) {
        message.addText(status);
    }

    public void resetMessage() {
        message.setText("");
    }

    @Override
    public QueryStatus copy() {
        return new QueryStatus(this);
    }

    /**
     * Kill the current statement, wait one second before cancel
     */
    public void kill() {
        // The abort flag is set at once. The cancel happens one second later on a separate thread,
        // so kill() returns immediately. The statement is read after the sleep, so whichever
        // statement is current at that moment is the one cancelled. When it is null, nothing is
        // cancelled.
        QueryStatus.this.setAbortMode();
        final Thread thread = new Thread("QueryStatus killer thread") {

            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                    Thread.sleep(1000);
                    final Statement stmt = getCurrentStatement();
                    if (null != stmt) {
                        stmt.cancel();
                    }
                } catch (final Exception e) {
                    
                    // Failures, including an interrupted sleep, are only logged. The abort flag
                    // stays set.
                    Log.getCurrent().error("Aborting stmt failed", e);
                }
            }
        };
        // Daemon, so a pending cancel never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }
}
