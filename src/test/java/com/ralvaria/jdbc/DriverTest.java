/*
 * Tests the Driver through DriverManager and directly: it connects on its own URLs and gives null
 * for others, getPropertyInfo merges the URL into the given properties, and each LogLevel choice
 * sets the logger level kept by the connection.
 */
package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverTest {
	@TempDir
	Path dir;

	@Test
	void connectsThroughDriverManagerAndRefusesForeignURLs() throws Exception {
		try (Connection c = Databases.open(dir.resolve("a.db"))) {
			ResultSet rs = c.createStatement().executeQuery("SELECT 6 * 7");
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
			assertFalse(c.isClosed());
			c.close();
			assertTrue(c.isClosed());
		}
		// connect returns null for a URL it does not own; DriverManager then finds no driver and
		// throws.
		assertNull(Driver.getInstance().connect("jdbc:other://localhost/x", new Properties()));
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other://localhost/x"));
	}

	@Test
	void propertyInfoTakesNodeAndProviderFromTheURL() {
		Properties p = new Properties();
		p.setProperty("DASNode", "elsewhere");
		p.setProperty("LogLevel", "3");
		p.setProperty("password", "secret");
		// The host and port of the URL override the DASNode property, and the rest after the slash
		// becomes ProviderString.
		DriverPropertyInfo[] info = Driver.getInstance().getPropertyInfo("jdbc:rdsa://das:5461/Data Source=x.db", p);
		// One entry for each RDSADriverPropertyInfo constant.
		assertEquals(RDSADriverPropertyInfo.values().length, info.length);
		assertEquals("das:5461", find(info, "DASNode").value);
		assertEquals("Data Source=x.db", find(info, "ProviderString").value);
		assertEquals("3", find(info, "LogLevel").value);
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4", "5" }, find(info, "LogLevel").choices);
		// The password given is not returned as a value.
		assertNull(find(info, "password").value);
		assertEquals(RDSADriverPropertyInfo.DCA.getDescriptor(), find(info, "DCA").description);
	}

	@Test
	void logLevelChoicesSetTheLevel() throws Exception {
		Level[] expected = { Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST };
		// Runs one past the last choice, 5, to check a value that fails testValue.
		for (int i = 0; i <= 6; i++) {
			Properties p = new Properties();
			p.setProperty("user", "tester");
			p.setProperty("password", "secret");
			p.setProperty("LogLevel", String.valueOf(i));
			try (Connection c = DriverManager.getConnection(Databases.url(dir.resolve("a.db")), p)) {
				// 6 is no choice of LogLevel: the default, 0, stays
				assertEquals(i < 6 ? expected[i] : Level.SEVERE, ((ConnectionImpl) c).getLogger().getLevel());
			}
		}
	}

	private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
		for (DriverPropertyInfo i : info)
			if (i.name.equals(name))
				return i;
		// A name with no entry fails the test.
		throw new AssertionError(name);
	}
}
