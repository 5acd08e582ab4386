/*
 * A java.sql.Time whose text form shows elapsed time as hours, minutes and seconds, with a day
 * count in front beyond 24 hours.
 */
package com.ralvaria.rdsa;

import java.sql.Time;

public class RDSATime extends Time {

	private static final long serialVersionUID = 1L;

	public RDSATime(long time) {
		super(time);
	}
	
	public String toString() {
		long millis = getTime();
		if ( millis < 0 ) return "--:--:--";
		
		// Example: 90061000 ms is 1 day and 3661 s, printed as 1.01:01:01.
		int d = (int) (millis / (24*60*60*1000));
		int daysec = (int) (millis - (24*60*60*1000L) * d) / 1000;
		int h = daysec / (60*60);	daysec -= h * 3600;
		int m = daysec / 60;	daysec -= m * 60;
		int s = daysec ;
		
		if ( d > 0 ) 
			return String.format("%d.%02d:%02d:%02d", d,h,m,s );
		else
			return String.format("%02d:%02d:%02d", h,m,s );
	}
}
