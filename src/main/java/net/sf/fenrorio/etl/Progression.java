/*
 * Tracks which phase a transfer is in, an optional detail text for that phase, and timings: from
 * the start of the run and between the last two phase changes. JDBCTransfertTask calls startTimer
 * once, then setStatus at each phase, and reads getStatus for its status display and
 * getDurationString for its duration. The integer constants are the phase codes, listed in the
 * order a successful run passes through them, followed by the error and cleanup phases.
 */
package net.sf.fenrorio.etl;

import net.sf.elvavex.tools.date.DurationFormater;

public class Progression {
	public static final int UNINITIALIZED = -1;
	public static final int INITIALIZE_PROCESSES = 0;
	public static final int OPEN_DESTINATION = 1;
	public static final int OPEN_SOURCE = 2;
	public static final int BEGIN_TRANSFERT = 3;
	public static final int COUNT_SOURCE_DATA = 4;
	public static final int OPEN_SOURCE_STATEMENT = 5;
	public static final int QUERY_SOURCE = 6;
	public static final int GET_SOURCE_METADATA = 7;

	public static final int OPEN_DEST_STATEMENT = 8;
	public static final int MOVE_DATA = 9;
	public static final int CLOSE = 10;
	public static final int END_TRANSFERT = 11;
	public static final int COMMIT_TRANSFERT = 12;

	public static final int ROLLBACK_TRANSFERT = 13;
	public static final int PROCESS_ERROR = 14;
	public static final int COMMIT_ERROR_PROCESS = 15;
	public static final int ROLLBACK_ERROR_PROCESS = 16;
	public static final int FINALLY = 17;

	/* Time */
	private long beginTime = System.currentTimeMillis();
	/**
	 * Time of the most recent setStatus call; total duration is measured up to this point, not up
	 * to now.
	 */
	private long currentOperationTime = System.currentTimeMillis();

	/**
	 * Time of the setStatus call before the most recent one, so the current operation duration
	 * covers the previous phase.
	 */
	private long lastOperationTime = System.currentTimeMillis();
	/* Current status number */
	private int status = UNINITIALIZED;

	/* Information */
	private String info = null;

	
	/**
	 * Resets all three times together so that durations count from the transfer start rather than
	 * from object creation.
	 */
	public final void startTimer() {
		beginTime = System.currentTimeMillis();
		currentOperationTime = System.currentTimeMillis();
		lastOperationTime = System.currentTimeMillis();
	}

	public String getStatus() {
		String message = "";
		// Unknown codes give an empty name, so only the duration and any info are shown.
		switch (status) {
		case UNINITIALIZED:
			message = "UNINITIALIZED ";
			break;
		case INITIALIZE_PROCESSES:
			message = "INITIALIZE_PROCESSES ";
			break;
		case OPEN_DESTINATION:
			message = "OPEN_DESTINATION ";
			break;
		case OPEN_SOURCE:
			message = "OPEN_SOURCE ";
			break;
		case BEGIN_TRANSFERT:
			message = "BEGIN_TRANSFERT ";
			break;
		case COUNT_SOURCE_DATA:
			message = "COUNT_SOURCE_DATA ";
			break;
		case OPEN_SOURCE_STATEMENT:
			message = "OPEN_SOURCE_STATEMENT ";
			break;
		case QUERY_SOURCE:
			message = "QUERY_SOURCE ";
			break;
		case GET_SOURCE_METADATA:
			message = "GET_SOURCE_METADATA ";
			break;
		case OPEN_DEST_STATEMENT:
			message = "OPEN_DEST_STATEMENT ";
			break;
		case MOVE_DATA:
			message = "MOVE_DATA ";
			break;
		case END_TRANSFERT:
			message = "END_TRANSFERT ";
			break;
		case CLOSE:
			message = "CLOSE ";
			break;
		case COMMIT_TRANSFERT:
			message = "COMMIT_TRANSFERT ";
			break;
		case ROLLBACK_TRANSFERT:
			message = "ROLLBACK_TRANSFERT ";
			break;
		case PROCESS_ERROR:
			message = "PROCESS_ERROR ";
			break;
		case COMMIT_ERROR_PROCESS:
			message = "COMMIT_ERROR_PROCESS ";
			break;
		case ROLLBACK_ERROR_PROCESS:
			message = "ROLLBACK_ERROR_PROCESS ";
			break;
		case FINALLY:
			message = "FINALLY ";
			break;
		default:
			break;
		}
		if (info != null) {
			// Example: status MOVE_DATA with info "100 on 500" gives "MOVE_DATA  (100 on 500)",
			// prefixed by the elapsed duration.
			message = message + " (" + info + ")";
		}
		return getDurationString() + "  " + message;
	}

	public void setStatus(int aStatus, String aInfo) {
		status = aStatus;
		info = aInfo;
		// Shifts the window: the previous current time becomes the last time, so each call closes
		// the timing of the phase before it.
		lastOperationTime = currentOperationTime;
		currentOperationTime = System.currentTimeMillis();
	}

	public int getDurationInMillis() {
		// Millisecond difference narrowed to int for the duration formatter.
		return (int) (currentOperationTime - beginTime);
	}

	public int getCurrentOperationDurationInMillis() {
		return (int) (currentOperationTime - lastOperationTime);
	}

	public String getDurationString() {
		return DurationFormater.getDurationString(getDurationInMillis());
	}

	public String getCurrentOperationDurationString() {
		return DurationFormater
				.getDurationString(getCurrentOperationDurationInMillis());
	}
}
