package net.sf.elvavex.log.smtphandler;

import java.util.logging.LogRecord;

/**
 * Trigger evaluator.
 * To be implemented if the user wishes to define how the 'triggering' records are selected.
 */
public interface TriggeringRecordEvaluator {

    /**
     * Returns whether a log record should trigger a mail to be sent.
     */
    boolean isTriggeringRecord(LogRecord record);
}
