/*
 * Column definitions of the table holding one status row per import, keyed by IMPORT_ID.
 * StatusManager reads and writes every column through these constants.
 */
package net.sf.fenrorio.etl.status;

import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.MEMO;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

public interface IMPORT_STATUS extends Table {
	public static final PhysicalColumn IMPORT_ID = new VARCHAR(50, PRIMARY_KEY);
	public static final PhysicalColumn IMPORT_CATEGORY = new VARCHAR(50, NULLABLE);
	public static final PhysicalColumn IMPORT_DESC = new VARCHAR(50, NULLABLE);
	/**
	 * Limits are kept as text; TimedImporter stores its last success time here as a formatted
	 * date-time string.
	 */
	public static final PhysicalColumn IMPORT_LOWERLIMIT = new VARCHAR(50, NULLABLE);
	public static final PhysicalColumn IMPORT_HIGHTERLIMIT = new VARCHAR(50, NULLABLE);
	public static final PhysicalColumn LAST_TIME = new DATETIME(NULLABLE);
	public static final PhysicalColumn MESSAGE = new MEMO(NULLABLE);
	public static final PhysicalColumn LAST_RESULT = new VARCHAR(50, NULLABLE);
	/**
	 * StatusManager writes LOCKED or FREE here and the lock holder's instance id in LOCKER.
	 */
	public static final PhysicalColumn STATUS = new VARCHAR(50, NULLABLE);
	public static final PhysicalColumn LOCKER = new VARCHAR(50, NULLABLE);
}
