/*
 * Tests PIJDBCDataSource: its log writer, level, log file and DCA mode reach the connections it
 * opens, two of its connections share one SQLite file, and its JNDI reference, turned back into a
 * data source by PIJDBCFactory, keeps those settings.
 */
package com.ralvaria.jdbc2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvaria.jdbc.Databases;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.naming.Reference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceTest {
	@TempDir
	Path dir;

	@Test
	void connectsWithItsLogWriterLevelAndDcaMode() throws Exception {
		// SAVE writes dsnode.dca under the user's home, so the folder must exist.
		Files.createDirectories(Path.of(System.getProperty("user.home")));
		PIJDBCDataSource ds = new PIJDBCDataSource("jdbc:rdsa://dsnode/Data Source=" + dir.resolve("d.db"));
		StringWriter log = new StringWriter();
		ds.setLogWriter(new PrintWriter(log));
		ds.setLogLevel(5);
		ds.setDCAMode("SAVE");
		try (Connection c = ds.getConnection("tester", "secret")) {
			c.createStatement().executeQuery("SELECT 1").close();
		}
		assertTrue(log.toString().contains("executeQuery(SELECT 1)"), log.toString());
		// deleteIfExists returns true only when the file was there, which proves SAVE wrote it.
		assertTrue(Files.deleteIfExists(Path.of(System.getProperty("user.home"), "dsnode.dca")));
	}

	@Test
	void pooledConnectionOpensAConnection() throws Exception {
		PIJDBCDataSource ds = new PIJDBCDataSource(Databases.url(dir.resolve("d.db")));
		try (Connection c = ds.getPooledConnection("tester", "secret").getConnection()) {
			assertFalse(c.isClosed());
		}
	}

	@Test
	void twoConnectionsToOneDatabaseWorkSideBySide() throws Exception {
		PIJDBCDataSource ds = new PIJDBCDataSource(Databases.url(dir.resolve("d.db")));
		try (Connection a = ds.getConnection("tester", "secret"); Connection b = ds.getConnection("tester", "secret")) {
			Statement sa = a.createStatement();
			sa.executeUpdate("CREATE TABLE m (k INTEGER, v INTEGER)");
			sa.executeUpdate("INSERT INTO m VALUES (1, 10), (2, 20)");
			ResultSet rs = a.createStatement().executeQuery("SELECT k FROM m");
			assertTrue(rs.next());
			// a writer beside an open result set of the other connection
			assertEquals(2, b.createStatement().executeUpdate("UPDATE m SET v = v * 2"));
			assertTrue(rs.next());
			assertFalse(rs.next());
			// a writer waits while the other connection holds the database for a moment
			sa.executeUpdate("BEGIN IMMEDIATE");
			CompletableFuture<Integer> commit = CompletableFuture.supplyAsync(() -> {
				try {
					Thread.sleep(300);
					return sa.executeUpdate("COMMIT");
				} catch (Exception e) {
					throw new CompletionException(e);
				}
			});
			// b's update waits for that commit and then changes both rows.
			assertEquals(2, b.createStatement().executeUpdate("UPDATE m SET v = v + 1"));
			assertEquals(0, commit.get());
			ResultSet sum = sa.executeQuery("SELECT sum(v) FROM m");
			assertTrue(sum.next());
			// 10 and 20 doubled give 20 and 40, plus one each gives 21 and 41: 62.
			assertEquals(62, sum.getInt(1));
		}
	}

	@Test
	void referenceGivesBackAnEqualDataSourceThatConnects() throws Exception {
		PIJDBCDataSource ds = new PIJDBCDataSource(Databases.url(dir.resolve("d.db")));
		ds.setDescription("test data");
		ds.setLogLevel(5);
		ds.setLogFile(dir.resolve("ds.log").toString());
		ds.setDCAMode("REUSE");
		Reference ref = ds.getReference();
		// The reference stores the fields as strings under the DS names, and the factory builds a
		// new data source from them.
		PIJDBCDataSource back = (PIJDBCDataSource) new PIJDBCFactory().getObjectInstance(ref, null, null, null);
		assertEquals(ds.toString(), back.toString());
		assertEquals("test data", back.getDescription());
		assertEquals(5, back.getLogLevel());
		assertEquals(ds.getLogFile(), back.getLogFile());
		assertEquals("REUSE", back.getDCAMode());
		try (Connection c = back.getConnection("tester", "secret")) {
			c.createStatement().executeQuery("SELECT 1").close();
		}
		// The restored data source logs into the same file.
		assertTrue(Files.readString(dir.resolve("ds.log")).contains("executeQuery(SELECT 1)"));
	}

	@Test
	void logLevelIsClampedToItsChoices() {
		PIJDBCDataSource ds = new PIJDBCDataSource(null);
		// Each pair is a level set and the level read back: below 0 gives 0, above 5 gives 5.
		int[][] cases = { { -3, 0 }, { 0, 0 }, { 3, 3 }, { 5, 5 }, { 9, 5 } };
		for (int[] c : cases) {
			ds.setLogLevel(c[0]);
			assertEquals(c[1], ds.getLogLevel());
		}
	}
}
