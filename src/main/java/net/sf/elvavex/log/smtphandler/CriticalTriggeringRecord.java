package net.sf.elvavex.log.smtphandler;

import java.util.logging.LogRecord;

import net.sf.elvavex.log.Log;

/**
 * Classe {@link TriggeringRecordEvaluator} qui ne déclenche que sur les
 * enregistrements de niveau {@link Log#CRITICAL_LEVEL}.
 */
public class CriticalTriggeringRecord implements TriggeringRecordEvaluator {
	@Override
	public boolean isTriggeringRecord(LogRecord record) {
		if (record.getLevel() == Log.CRITICAL_LEVEL) {
			return true;
		}
		return false;
	}
}
