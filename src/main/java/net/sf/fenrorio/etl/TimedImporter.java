/*
 * Decides whether an import may run from the time of its last success, kept as text in the status
 * lower limit. setSuccessfullState writes the current time as dd/MM/yyyy HH:mm:ss. parseStatus
 * later reads it back through checkLastRunTime, which allows a run once the minimum delay has
 * passed or, by default, once the day has changed. setForceUpdate bypasses the check.
 */
package net.sf.fenrorio.etl;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.etl.status.Status;

public abstract class TimedImporter extends Importer {

	public TimedImporter(String id, String category, String description, SQLSource datasource, SQLSource datadest) throws SQLException {
		super(id, category, description, datasource, datadest);

	}

	/**
	 * Minimum gap between runs in minutes; the default is one day, and subclasses may override it.
	 */
	protected int getMinDelayedRunTimeInMinutes() {
		return 24 * 60;
	}

	protected boolean forceRunOnNewDay() {
		return true;
	}

	private boolean forceUpdate = false;

	private final DateFormat dateTimeFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private final DateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Returns the last run's day at midnight when a run is due and null when it is too soon. It
	 * throws NeverRunException when no lower limit is stored, as for a row StatusManager has just
	 * created. Example: a run 90 minutes earlier on the same day gives a duration of 90, below
	 * 1440, so the result is null.
	 */
	protected Date checkLastRunTime(Status status) throws IllegalArgumentException, ParseException, NeverRunException {

		String lowerLimit = status.getLowerLimit();
		if (lowerLimit == null) {
			throw new NeverRunException();
		}
		Date parsed = this.dateTimeFormater.parse(lowerLimit);
		Date current = new Date();

		long duration = (current.getTime() - parsed.getTime()) / 1000 / 60;

		if (forceRunOnNewDay()) {

			GregorianCalendar parsedGc = new GregorianCalendar();
			parsedGc.setTime(parsed);
			GregorianCalendar currentGc = new GregorianCalendar();

			// Only the day of year is compared, so a run late on the previous day passes here even
			// if it was minutes ago.
			if (parsedGc.get(GregorianCalendar.DAY_OF_YEAR) != currentGc.get(GregorianCalendar.DAY_OF_YEAR)) {
				return this.dateFormater.parse(lowerLimit);
			}
		}
		if (duration < getMinDelayedRunTimeInMinutes()) {
			Log.getCurrent().warn("Last run in less than " + getMinDelayedRunTimeInMinutes() + " min : " + duration + " min");
			return null;
		}
		return this.dateFormater.parse(lowerLimit);
	}

	@Override
	protected boolean parseStatus(Status status) throws IllegalArgumentException, ParseException {

		if (isForceUpdate()) {
			return true;
		}
		try {
			return checkLastRunTime(status) != null;
		} catch (NeverRunException e) {
			Log.getCurrent().warn("First run...");
			return true;
		}

	}

	@Override
	protected void setSuccessfullState(Status status) throws SQLException {
		status.setLowerLimit(this.dateTimeFormater.format(new Date()));
	}

	public boolean isForceUpdate() {
		return this.forceUpdate;
	}

	public TimedImporter setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
		return this;
	}

}
