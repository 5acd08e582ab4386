package com.ralvaria.jdbc2;

/**
 * The fields of a PIJDBCDataSource that its JNDI reference stores.
 */
enum DS {
	URL, DESCRIPTION, LOGLEVEL, LOGFILE, DCAMODE
}
