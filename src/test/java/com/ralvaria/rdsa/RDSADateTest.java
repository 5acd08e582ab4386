package com.ralvaria.rdsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RDSADateTest {
	@Test
	void javaMillisGiveADateOfTheSameInstant() {
		long millis = 1579086000000L; // 2020-01-15 11:00 UTC
		assertEquals(millis, RDSADate.makeRDSADateFromJava(millis).getTime());
	}
}
