/*
 * Each public method takes its own writable connection from the destination, commits its work and
 * closes the connection. The two-argument and private forms run on a caller's connection without
 * committing. getStatus must run first for a new task id, because it creates the table and inserts
 * the missing row that lock and release both require. updateStatus stamps LAST_TIME on every
 * write, and lock measures lock age from that stamp.
 */
package net.sf.fenrorio.etl.status;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.tasks.TaskId;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.exceptions.NoDataException;
import net.sf.fenrorio.exceptions.OrmException;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.factories.SchemaFactory;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.Creation;
import net.sf.fenrorio.sql.OrmFactory;

/**
 * Reads, creates, locks and releases IMPORT_STATUS rows on the destination. Synchronized methods
 * keep calls on one manager from interleaving. Between processes the lock is the STATUS
 * column, read and written by lock in one serializable transaction.
 */
public class StatusManager {

	/**
	 * Reusable one-row buffer for inserting new status rows. It is cleared before each use and
	 * shared across calls, which the synchronized methods protect.
	 */
	private final Result table;
	private final SQLSource destination;
	/**
	 * Default for forceLock in the two-argument lock; because it is static, setting it affects
	 * every manager in the process.
	 */
	public static boolean FORCE_LOCK = false;

	public StatusManager(SQLSource destination) {
		this.destination = destination;
		// Loading the schema binds the IMPORT_STATUS template columns to its table.
		SchemaFactory.getSchema(StatusSchema.class);
		// The buffer has every column of the IMPORT_STATUS table, so any column constant can be
		// used to set its cells.
		this.table = new Result(IMPORT_STATUS.IMPORT_ID.getTable().getColumns().toArray(new PhysicalColumn[0]));
	}

	public synchronized Status getStatus(TaskId process) throws Exception {
		createStatusTableIfNeeded();
		return readStatus(process);
	}

	public synchronized void lock(TaskId process, long maxLockDuration) throws Exception {
		lock(process, maxLockDuration, StatusManager.FORCE_LOCK);
	}

	/**
	 * maxLockDuration is in milliseconds and is compared with the time since the row was last
	 * written. Example: a lock stamped 300000 ms ago with a maximum of 600000 throws
	 * LockedStatusException. One stamped 900000 ms ago logs a warning and is taken over. forceLock
	 * skips the age check entirely.
	 */
	public synchronized void lock(TaskId process, long maxLockDuration, boolean forceLock) throws Exception {
		Connection connection = null;
		// The value -1 marks that the isolation was never read, so finally does not try to restore
		// it.
		int isolation = -1;
		try {
			connection = this.destination.getWritableConnection();
			// Serializable isolation makes a concurrent read-then-lock by another process fail
			// instead of both storing LOCKED.
			isolation = connection.getTransactionIsolation();
			connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			Status s = null;
			try {
				// A missing row is wrapped as an unchecked error; only getStatus creates rows.
				s = readStatus(process.getId(), connection);
			} catch (NoDataException e1) {
				throw new RuntimeException(e1);
			}
			if (!forceLock) {
				if (s.getStatus() != null && s.getStatus().equals("LOCKED")) {
					long duration = System.currentTimeMillis() - s.getLastTime().getTime();
					if (duration <= maxLockDuration) {
						throw new LockedStatusException(s);
					} else {
						Log.getCurrent().warn("Force Lock on " + process);
					}
				}
			}
			s.setStatus("LOCKED");
			// The instance id recorded here is what release compares against.
			s.setLocker(process.getInstanceId());
			updateStatus(s, connection);
			connection.commit();
			// Set only after the commit, so the task's flag reflects a lock that has been stored.
			process.setLocked(true);
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (Exception ex) {}
			throw e;
		} finally {
			try {
				if (isolation >= 0) {
					// A lock refused above leaves its read transaction open, and some drivers
					// refuse the isolation change inside one.
					connection.rollback();
					connection.setTransactionIsolation(isolation);
				}
			} catch (Exception e) {}
			try {
				connection.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Release keeps the connection's isolation and ignores lock age: only the instance that locked
	 * may free the row. A row that is not LOCKED throws.
	 */
	public synchronized void release(TaskId process) throws Exception {
		Connection connection = null;
		try {
			connection = this.destination.getWritableConnection();
			Status s = null;
			try {
				s = readStatus(process.getId(), connection);
			} catch (NoDataException e1) {
				throw new RuntimeException(e1);
			}

			String locker = process.getInstanceId();
			// Checked before the holder, so a FREE row reports "not locked" rather than a holder
			// mismatch.
			if (s.getStatus() == null || !s.getStatus().equals("LOCKED")) {
				throw new UnLockedStatusException(s);
			}

			if (!locker.equals(s.getLocker())) {
				throw new InvalidUnlockerStatusException(s, locker);
			}

			s.setStatus("FREE");
			s.setLocker(null);
			updateStatus(s, connection);
			connection.commit();
			process.setLocked(false);
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (Exception ex) {}
			throw e;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Runs on every getStatus call and commits on its own connection before the row is looked up.
	 */
	private synchronized void createStatusTableIfNeeded() throws OrmException {
		Connection connection = null;
		try {
			connection = this.destination.getWritableConnection();
			Creation.createTable(IMPORT_STATUS.IMPORT_ID.getTable(), connection, true);
			connection.commit();
		} catch (SQLException e) {
			throw new OrmException(e);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns the stored row, or inserts a default one that is FREE, marked RESULT_NEW and has
	 * null limits. The null lower limit is what makes TimedImporter treat the task as never run.
	 * The row is read back after the commit, so the returned object matches what was stored.
	 */
	private synchronized Status readStatus(TaskId process) throws Exception {
		Connection connection = null;
		try {
			connection = this.destination.getWritableConnection();
			try {
				return readStatus(process.getId(), connection);
			} catch (NoDataException e1) {
				this.table.clear();
				this.table.set(IMPORT_STATUS.IMPORT_ID, 0, process.getId());
				this.table.set(IMPORT_STATUS.IMPORT_CATEGORY, 0, process.getCategory());
				this.table.set(IMPORT_STATUS.IMPORT_DESC, 0, process.getDescription());
				this.table.set(IMPORT_STATUS.IMPORT_HIGHTERLIMIT, 0, null);
				this.table.set(IMPORT_STATUS.IMPORT_LOWERLIMIT, 0, null);
				this.table.set(IMPORT_STATUS.LAST_RESULT, 0, Status.RESULT_NEW);
				this.table.set(IMPORT_STATUS.STATUS, 0, "FREE");
				// IMPORT_ID is the primary key, so if another process inserts the same id first,
				// this insert fails and takes the rollback path below.
				OrmFactory.execute(new InsertResult(this.table), connection);
				connection.commit();
				try {
					return readStatus(process.getId(), connection);
				} catch (NoDataException e) {
					throw new RuntimeException(e);
				}
			}
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (Exception ex) {}
			throw e;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {}
		}

	}

	/**
	 * Reads only the first matching row, and IMPORT_ID being the key allows at most one. Throws
	 * NoDataException when there is none.
	 */
	private synchronized Status readStatus(String id, Connection connection) throws Exception {
		Status status = new Status();
		Comparator condition = new Equals(IMPORT_STATUS.IMPORT_ID, id);
		Result result = OrmFactory.execute(new SingleSelect(IMPORT_STATUS.IMPORT_ID.getTable(), condition), connection);

		if (result.getRowCount() == 0) {
			throw new NoDataException();
		}
		status.setId((String) result.get(0, IMPORT_STATUS.IMPORT_ID));
		status.setCategory((String) result.get(0, IMPORT_STATUS.IMPORT_CATEGORY));
		status.setDescription((String) result.get(0, IMPORT_STATUS.IMPORT_DESC));
		status.setLowerLimit((String) result.get(0, IMPORT_STATUS.IMPORT_LOWERLIMIT));
		status.setHighterLimit((String) result.get(0, IMPORT_STATUS.IMPORT_HIGHTERLIMIT));
		status.setMessage((String) result.get(0, IMPORT_STATUS.MESSAGE));
		status.setLastResult((String) result.get(0, IMPORT_STATUS.LAST_RESULT));
		status.setStatus((String) result.get(0, IMPORT_STATUS.STATUS));
		status.setLastTime((Date) result.get(0, IMPORT_STATUS.LAST_TIME));
		status.setLocker((String) result.get(0, IMPORT_STATUS.LOCKER));
		return status;
	}

	/**
	 * Commits the update on its own connection; SQL errors are rolled back and rethrown as
	 * OrmException.
	 */
	public synchronized void updateStatus(Status status) throws OrmException {
		Connection connection = null;
		try {
			connection = this.destination.getWritableConnection();
			updateStatus(status, connection);
			connection.commit();
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (Exception ex) {}
			throw new OrmException(e);
		} catch (OrmException e) {
			try {
				connection.rollback();
			} catch (Exception ex) {}
			throw e;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Overwrites every column of the row with the object's values and stamps LAST_TIME with the
	 * current time, so lock age counts from the last write. It runs on the caller's connection and
	 * does not commit.
	 */
	public synchronized void updateStatus(Status status, Connection connection) throws OrmException {

		Update update = new Update().set(IMPORT_STATUS.IMPORT_ID, status.getId()).set(IMPORT_STATUS.IMPORT_DESC, status.getDescription()).set(IMPORT_STATUS.IMPORT_CATEGORY, status.getCategory()).set(IMPORT_STATUS.IMPORT_HIGHTERLIMIT, status.getHighterLimit()).set(IMPORT_STATUS.IMPORT_LOWERLIMIT, status.getLowerLimit()).set(IMPORT_STATUS.MESSAGE, status.getMessage()).set(IMPORT_STATUS.LAST_RESULT, status.getLastResult()).set(IMPORT_STATUS.LAST_TIME, new Timestamp(new Date().getTime())).set(IMPORT_STATUS.STATUS, status.getStatus()).set(IMPORT_STATUS.LOCKER, status.getLocker()).addExpression(new Equals(IMPORT_STATUS.IMPORT_ID, status.getId()));

		OrmFactory.execute(update, connection);
	}

	/**
	 * Deletes the task's row; the next getStatus recreates it as new, with a null lower limit.
	 */
	public synchronized void removeDefinitly(TaskId process) throws OrmException {
		Connection connection = null;
		try {
			connection = this.destination.getWritableConnection();
			removeDefinitly(process, connection);
			connection.commit();
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (Exception ex) {}
			throw new OrmException(e);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {}
		}
	}

	private synchronized void removeDefinitly(TaskId process, Connection connection) throws OrmException {
		Delete delete = new Delete(IMPORT_STATUS.IMPORT_ID.getTable(), new Equals(IMPORT_STATUS.IMPORT_ID, process.getId()));
		OrmFactory.execute(delete, connection);
	}

}
