/*
 * Decides whether a record triggers a mail. It returns true only when the record and its level are
 * non-null and the level's value is at least WARNING's, so SEVERE triggers and INFO does not.
 */
package net.sf.elvavex.log.smtphandler;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Default behavior implementation: triggers on records of level WARNING or above.
 */
class DefaultEvaluator implements TriggeringRecordEvaluator {

    @Override
    public boolean isTriggeringRecord(LogRecord record) {
        boolean result = false;
        if (record == null) {
            result = false;
        }
        else if (record.getLevel() == null) {
            result = false;
        }
        else {
            // Comparing intValue means custom levels also count when their value is at or above
            // WARNING.
            result = record.getLevel().intValue() >= Level.WARNING.intValue();
        }
        return result;
    }

}
