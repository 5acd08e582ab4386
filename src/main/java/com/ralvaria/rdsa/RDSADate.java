/*
 * Converts between local wall-clock milliseconds and UTC for Timestamps, using a cached list of
 * the default zone's offset switches. The static block finds the coming switch and the start of
 * the current offset period. getUTC walks the list newest first, and addPrevious appends earlier
 * switches when older times are converted.
 */
package com.ralvaria.rdsa;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.Vector;

public class RDSADate extends Timestamp {
	private static final long serialVersionUID = 1L;
	private static final int ONE_MINUTE = 60000;
	private static final int ONE_HOUR = 60*ONE_MINUTE;
	private static Vector<TimeSwitch> switchList;
	static final TimeZone myZone = TimeZone.getDefault();
	
	static {
		if ( myZone.useDaylightTime() ) {
			// figure out day/hour change table
			setSwitchList(new Vector<TimeSwitch>(2));
			long now = System.currentTimeMillis();
			// The current time is truncated to the hour, and the loops step hourly until the
			// offset differs.
			long thisHour = now-(now%ONE_HOUR);
			int offset=myZone.getOffset(thisHour);
			long loopHour = thisHour;
			int nextOffset =offset;
			while (nextOffset == offset) {
				loopHour+=ONE_HOUR;
				nextOffset = myZone.getOffset(loopHour);
			}
			// Element 0 is the coming switch, stored by its local start time and new offset.
			getSwitchList().add(new TimeSwitch(loopHour+nextOffset, nextOffset));

			loopHour=thisHour;
			int prevOffset =offset;
			while (prevOffset == offset) {
				loopHour-=ONE_HOUR;
				prevOffset = myZone.getOffset(loopHour);
			}
			// Element 1 is the start of the current period: loopHour is the last hour with the
			// older offset, so the current offset began one hour later, shifted to local time.
			getSwitchList().add(new TimeSwitch(loopHour+offset+ONE_HOUR, offset));

		}
	}

	public static RDSADate makeRDSADateFromJava(long millis) { 
		return new RDSADate(utcToLocal(millis));
	}

	public RDSADate(long local) {
		super(getUTC(local));
	}
	
	public static long utcToLocal(long utc) {
		return utc+myZone.getOffset(utc);
	}

	public static Timestamp create(long localMillis) {
		return new Timestamp(getUTC(localMillis));
	}

	/**
	 * With no DST, a single offset is applied. Otherwise the first switch whose local start is at
	 * or before ltime supplies the offset. Past the newest switch, whose successors are not in the
	 * table, the zone gives the offset. Older switches are appended on demand, and negative
	 * times are rejected.
	 */
	private static synchronized long getUTC(long ltime) { 
		if ( !myZone.useDaylightTime() )
			return ltime - myZone.getOffset(ltime);

		if ( ltime < 0 ) {throw new NoSuchElementException("Time must be positive"); 	}
		TimeSwitch s = getSwitchList().firstElement();
		// Times at or after the coming switch take the zone's own offset, evaluated at ltime minus
		// that switch's offset as an approximate UTC.
		if ( s.isBefore(ltime) )
			return ltime-myZone.getOffset(ltime-s.getOffset());
		Iterator<TimeSwitch> it = getSwitchList().iterator();
		while (it.hasNext()) {
			s = it.next();
			if ( s.isBefore(ltime) )
				return ltime-s.getOffset();
		}
		// Older times keep extending the list until it holds a switch at or before ltime; the
		// switch at 0 that addPrevious can add ends the loop for any non-negative time.
		while (true) {
			s = addPrevious();
			if ( s.isBefore(ltime) )
				return ltime-s.getOffset();
		}
	}

	private static TimeSwitch addPrevious() {
		TimeSwitch next =getSwitchList().lastElement(); 
		// Starts 124 days (10,713,600,000 ms) before the last known switch and steps back hourly
		// until the offset changes.
		long loopHour = next.getUTC()- 124 * 24 * 60 *60*1000L; 
		int offset=myZone.getOffset(loopHour);
		int prevOffset =offset;
		while (prevOffset == offset) {
			loopHour-=ONE_HOUR;
			prevOffset = myZone.getOffset(loopHour);
			// Reaching the epoch ends the search with a switch at 0 that uses the offset found
			// there.
			if (loopHour<=0) { 
				next = new TimeSwitch(0L, offset);
				getSwitchList().add(next);
				return next;
			}
		}
		next = new TimeSwitch(loopHour+ONE_HOUR+offset, offset);
		getSwitchList().add(next);
		return next;
	}


	public static void setSwitchList(Vector<TimeSwitch> switchList) {
		RDSADate.switchList = switchList;
	}


	public static Vector<TimeSwitch> getSwitchList() {
		return switchList;
	}


}
