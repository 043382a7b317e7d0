/*
 * Issues Long identifiers taken from the current date and time, scaled by 10000. A shared map
 * keeps, for each identifier class, the last value handed out. A compare-and-set loop then returns
 * whichever is larger: the previous value plus one, or the fresh timestamp value. This keeps ids
 * strictly increasing per class across threads, even within one second.
 */
package net.sf.elvono.crud.annotations.interceptors;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.sourceforge.renrorex.model.MetaClass;

import org.joda.time.DateTime;

/**
 *  Generates an ID with the format \d{18} : yyyyMMddHHmmSS0000
 * Example : 201901300001040000
 */

public class UidDateGenerator implements UidGenerator {
	/**
	 * Keyed by the MetaClass reference, so each identifier class has its own independent counter.
	 */
	private final ConcurrentMap<Class<?>, AtomicLong> uids = new ConcurrentHashMap<>();

	@Override
	public Long newId(final MetaClass identifierMetaClass, final Object data) {

		final DateTime dt = new DateTime();
		final long newId = toId(dt);
		final Class<?> ref = identifierMetaClass.getReference();
		// The first call for a class seeds the counter with the timestamp value itself.
		final AtomicLong currentOidRef = this.uids.computeIfAbsent(ref, k -> new AtomicLong(newId));

		long currentOid, newOid;
		do {
			currentOid =currentOidRef.get();
			// Example: with timestamp value T, the first call gives max(T+1, T) = T+1 and a second
			// call in the same second gives T+2. Once the clock passes those values, the result
			// jumps back to the timestamp.
			newOid = Math.max(currentOid + 1, newId);
		} while (!currentOidRef.compareAndSet(currentOid, newOid));
		return (Long) newOid;
	}
	
	public static void setInstanceNumber(final int instance) {
		// Only 1 to 19 is accepted. Values outside that range throw and leave the current setting
		// unchanged.
		if ((instance >0) && (instance <20)) {
			instanceNumber = instance;
		} else {
			throw new IllegalArgumentException("Unable to use >= 20 or <= 0");
		}
		
	}

	private static int instanceNumber = 0;	
	private long toId(final DateTime dt) {
		int year = dt.getYear();
		if ((instanceNumber >0) && (instanceNumber < 20)) {
			// Example: instance 3 in 2019 gives year 300 + 19 = 319, so the first digits carry the
			// instance number.
			year = (instanceNumber*100) + dt.getYearOfCentury();
		}
		
		
		// Example: 2019-01-30 00:01:04 gives 20190130000104, and multiplying by 10000 gives
		// 201901300001040000.
		final long id = (10000000000L *(year))
				+ (100000000L *dt.getMonthOfYear())
				+ (1000000L *dt.getDayOfMonth())
				+ (10000L *dt.getHourOfDay())
				+ (100L *dt.getMinuteOfHour())
				+ dt.getSecondOfMinute();
			
		return 10000L * id;
	}
	
	


}
