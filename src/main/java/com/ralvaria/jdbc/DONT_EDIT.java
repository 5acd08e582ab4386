package com.ralvaria.jdbc;

/**
 * Marks a property whose value comes from the URL: its only choice says so, so a value given for it
 * in the properties fails RDSADriverPropertyInfo.testValue and the URL's value stands.
 */
enum DONT_EDIT {
	me;

	static String[] getString() {
		return new String[] { "(taken from the URL)" };
	}
}
