package com.ralvaria.jdbc;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens driver connections on a SQLite file of the test's own, through DriverManager.
 */
public final class Databases {
	public static String url(Path file) {
		return "jdbc:rdsa://localhost/Data Source=" + file;
	}

	public static Connection open(Path file) throws SQLException {
		return DriverManager.getConnection(url(file), "tester", "secret");
	}
}
