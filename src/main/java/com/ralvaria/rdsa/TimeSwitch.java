/*
 * Marks where a period with one zone offset starts in local time; RDSADate keeps a list of these.
 */
package com.ralvaria.rdsa;

public class TimeSwitch  {
	private final long localdate;
	int offset;
	
	@SuppressWarnings("unused")
	private TimeSwitch() { localdate = 0 ; offset= 0;}
	
	TimeSwitch(long localdate, int offset) {	this.localdate = localdate; this.offset = offset; }
	
	/**
	 * True when time is at or after the switch's local start.
	 */
	boolean isBefore(long time)	{ if ( time >= localdate ) return true;	return false;	}
	
	public int getOffset() { return offset;	}
	
	long getLocal() { return localdate;	}
	
	/**
	 * Example: a local start of 7200000 with offset 3600000 is 3600000 in UTC.
	 */
	public long getUTC() { return localdate - offset;	}
	
	public String toString() {	return "["+(localdate/1000)+(offset>=0?":+":":")+(offset/1000)+"]"; }
}
