/*
 * Checks that one connection logs to a LogFile and to the console when both are asked for, and
 * that a second connection with level 0 and LogConsole No writes nothing more to the console.
 */
package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest {
	@TempDir
	Path dir;

	@Test
	void logGoesToTheFileAndTheConsoleAskedFor() throws Exception {
		Path log = dir.resolve("driver.log");
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.err is swapped before any connection is opened, so the console handler made then
		// writes into the buffer.
		System.setErr(new PrintStream(console, true));
		try {
			query(props("5", log, "Yes"));
			query(props("0", null, "No"));
		} finally {
			System.setErr(err);
		}
		// At level 5 the query call is logged.
		assertTrue(Files.readString(log).contains("executeQuery(SELECT 1)"));
		String shown = console.toString();
		assertTrue(shown.contains("executeQuery(SELECT 1)"), shown);
		// First and last index match only when the text shows up once, so the second connection
		// added no console output.
		assertEquals(shown.indexOf("executeQuery(SELECT 1)"), shown.lastIndexOf("executeQuery(SELECT 1)"), shown);
	}

	private Properties props(String level, Path file, String console) {
		Properties p = new Properties();
		p.setProperty("user", "tester");
		p.setProperty("password", "secret");
		p.setProperty("LogLevel", level);
		p.setProperty("LogConsole", console);
		if (file != null)
			p.setProperty("LogFile", file.toString());
		return p;
	}

	private void query(Properties p) throws Exception {
		try (Connection c = DriverManager.getConnection(Databases.url(dir.resolve("l.db")), p)) {
			c.createStatement().executeQuery("SELECT 1").close();
		}
	}
}
