/*
 * Checks RDSADate conversions while the default zone is Europe/Berlin, which has daylight saving
 * time, restoring the earlier zone afterwards. A wall-clock time two years ahead, in January and
 * July, must map to the instant given by that date's own offset. Java epoch milliseconds must give
 * back the same instant.
 */
package com.ralvaria.rdsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs in a zone with daylight saving time, set before RDSADate is loaded (each test class has its
 * own JVM).
 */
class RDSADateTest {
	/**
	 * Captured at class load, before the BeforeAll hook replaces the default.
	 */
	static final TimeZone saved = TimeZone.getDefault();

	@BeforeAll
	static void useZoneWithDaylightSaving() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@AfterAll
	static void restoreZone() {
		TimeZone.setDefault(saved);
	}

	@Test
	void localTimesYearsAheadGetTheirOwnOffset() {
		int year = LocalDate.now().getYear() + 2;
		for (int month : new int[] { 1, 7 }) {
			LocalDateTime local = LocalDateTime.of(year, month, 15, 12, 0);
			long utc = local.atZone(ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli();
			// The wall-clock time is passed as if it were UTC; getTime must subtract that date's
			// offset, so July 12:00 gives 10:00 UTC and January 12:00 gives 11:00 UTC.
			assertEquals(utc, new RDSADate(local.toInstant(ZoneOffset.UTC).toEpochMilli()).getTime(), local.toString());
		}
	}

	@Test
	void javaMillisGiveADateOfTheSameInstant() {
		long millis = 1579086000000L; // 2020-01-15 11:00 UTC
		assertEquals(millis, RDSADate.makeRDSADateFromJava(millis).getTime());
	}
}
