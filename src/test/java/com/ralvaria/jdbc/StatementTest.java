/*
 * Runs statements, prepared statements and result sets against one table created fresh for each
 * test, checking typed reads, update counts, batches, parameter binding, time values, catalog
 * switching and cancelling. One connection and one statement are opened before each test and the
 * connection is closed after it.
 */
package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvaria.rdsa.RDSATime;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatementTest {
	@TempDir
	Path dir;
	Connection con;
	Statement st;

	@BeforeEach
	void open() throws SQLException {
		con = Databases.open(dir.resolve("s.db"));
		st = con.createStatement();
		st.executeUpdate("CREATE TABLE item (id INTEGER PRIMARY KEY, big BIGINT, price REAL, name VARCHAR(20), "
				+ "data BLOB, ok BOOLEAN, at DATETIME, took TIME)");
	}

	@AfterEach
	void close() throws SQLException {
		con.close();
	}

	@Test
	void queryGivesTypedValuesAndTheirMetadata() throws SQLException {
		// X'0102' is a two-byte blob and 1 stands for true.
		st.executeUpdate("INSERT INTO item (id, big, price, name, data, ok) VALUES (1, 5000000000, 2.5, 'pen', X'0102', 1)");
		ResultSet rs = st.executeQuery("SELECT id, big, price, name, data, ok, id + 1 AS next FROM item");
		assertTrue(rs.next());
		// Reading by label ignores case: NAME finds name.
		assertEquals(Integer.valueOf(1), rs.getObject("id"));
		assertEquals(5000000000L, rs.getLong(2));
		assertEquals(2.5, rs.getDouble(3));
		assertEquals("pen", rs.getString("NAME"));
		assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(5));
		assertTrue(rs.getBoolean(6));
		// The computed column comes back as a Long and, having no declared type, as JAVA_OBJECT.
		assertEquals(2L, rs.getObject(7));
		assertFalse(rs.next());

		ResultSetMetaData md = rs.getMetaData();
		assertEquals(7, md.getColumnCount());
		assertEquals("price", md.getColumnName(3));
		int[] types = { Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.VARCHAR, Types.BINARY, Types.BOOLEAN, Types.JAVA_OBJECT };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], md.getColumnType(i + 1), md.getColumnName(i + 1));
	}

	@Test
	void resultSetReadsNullsAndShortsAndCannotTellTheLastRow() throws SQLException {
		st.executeUpdate("INSERT INTO item (id) VALUES (7)");
		ResultSet rs = st.executeQuery("SELECT id, name FROM item");
		assertTrue(rs.next());
		assertEquals(7, rs.getShort(1));
		assertNull(rs.getString(2));
		// The result set cannot look ahead, so isLast is not supported.
		assertThrows(SQLFeatureNotSupportedException.class, rs::isLast);
		// A result set made with nulls has no rows.
		assertFalse(new ResultSetImpl(null, null).next());
	}

	@Test
	void updatesGiveTheirCounts() throws SQLException {
		assertEquals(1, st.executeUpdate("INSERT INTO item (id, name) VALUES (1, 'a')"));
		assertEquals(1, st.executeUpdate("INSERT INTO item (id, name) VALUES (2, 'b')"));
		assertFalse(st.execute("UPDATE item SET name = 'c'"));
		// The count is given once; asking again gives -1.
		assertEquals(2, st.getUpdateCount());
		assertEquals(-1, st.getUpdateCount());
		assertTrue(st.execute("SELECT name FROM item"));
		ResultSet rs = st.getResultSet();
		assertTrue(rs.next());
		assertEquals("c", rs.getString(1));
		// Likewise the result set is handed out once, then null.
		assertNull(st.getResultSet());
	}

	@Test
	void executeRunsAnUpdateWhoseCountIsNotAskedFor() throws SQLException {
		assertFalse(st.execute("INSERT INTO item (id) VALUES (1)"));
		PreparedStatement ins = con.prepareStatement("INSERT INTO item (id) VALUES (?)");
		ins.setInt(1, 2);
		assertFalse(ins.execute());
		assertEquals(1, ins.getUpdateCount());
		assertEquals(-1, ins.getUpdateCount());
		ResultSet rs = st.executeQuery("SELECT count(*) FROM item");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
	}

	@Test
	void statementBatchGivesOneCountEachAndKeepsServingQueries() throws SQLException {
		// Executing an empty batch throws.
		assertThrows(SQLException.class, st::executeBatch);
		st.addBatch("INSERT INTO item (id) VALUES (1)");
		st.addBatch("INSERT INTO item (id) VALUES (2)");
		st.addBatch("DELETE FROM item");
		// One count per statement: two single inserts, then a delete of both rows.
		assertArrayEquals(new int[] { 1, 1, 2 }, st.executeBatch());
		ResultSet rs = st.executeQuery("SELECT count(*) FROM item");
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(1));
	}

	@Test
	void preparedStatementBindsOneAndSeveralParameterSets() throws SQLException {
		PreparedStatement ins = con.prepareStatement("INSERT INTO item (id, name) VALUES (?, ?)");
		assertEquals(2, ins.getParameterMetaData().getParameterCount());
		// Parameters are reported as unsigned.
		assertFalse(ins.getParameterMetaData().isSigned(1));
		ins.setInt(1, 1);
		ins.setString(2, "one");
		assertEquals(1, ins.executeUpdate());
		ins.clearParameters();
		ins.setInt(1, 2);
		ins.setString(2, "two");
		ins.addBatch();
		ins.setInt(1, 3);
		ins.setString(2, "it's");
		// The set bound after addBatch, id 3 with it's, is run along with the batch: the array
		// holds a single count of 2, and the query below finds ids 2, 3 and 4.
		assertArrayEquals(new int[] { 2 }, ins.executeBatch());
		ins.setInt(1, 4);
		ins.setString(2, "four");
		ins.addBatch();
		assertArrayEquals(new int[] { 1 }, ins.executeBatch());

		PreparedStatement q = con.prepareStatement("SELECT name FROM item WHERE id >= ? ORDER BY id");
		q.setLong(1, 2);
		ResultSet rs = q.executeQuery();
		assertTrue(rs.next());
		assertEquals("two", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("it's", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("four", rs.getString(1));
		assertFalse(rs.next());
		// Parameter indexes start at 1, so 0 is refused.
		assertThrows(SQLException.class, () -> q.setObject(0, 1));
	}

	@Test
	void dateTimesAndTimesReadBack() throws SQLException {
		// The quarter second checks that fractions survive the round trip.
		Timestamp at = Timestamp.valueOf("2024-05-17 10:30:15.25");
		PreparedStatement ins = con.prepareStatement("INSERT INTO item (id, at, took) VALUES (1, ?, '26:03:04')");
		ins.setTimestamp(1, at);
		ins.executeUpdate();
		ResultSet rs = st.executeQuery("SELECT at, took FROM item");
		assertTrue(rs.next());
		assertEquals(at, rs.getTimestamp(1));
		assertTrue(rs.getObject(2) instanceof RDSATime);
		// 26 hours read back as one day and 2 hours: 1.02:03:04.
		assertEquals("1.02:03:04", rs.getObject(2).toString());
	}

	@Test
	void catalogSwitchesAndAWrongOneReverts() throws SQLException {
		// The attached file becomes a second catalog, other.
		st.executeUpdate("ATTACH DATABASE '" + dir.resolve("other.db") + "' AS other");
		assertEquals("main", con.getCatalog());
		con.setCatalog("other");
		assertEquals("other", con.getCatalog());
		// An unknown catalog throws and leaves the connection on main.
		SQLException x = assertThrows(SQLException.class, () -> con.setCatalog("nowhere"));
		assertTrue(x.getMessage().contains("reverted to default main"), x.getMessage());
		assertEquals("main", con.getCatalog());
	}

	@Test
	void cancelStopsALongQuery() throws Exception {
		// The result set opened below stays on row 1 while the other statement is cancelled.
		st.executeUpdate("INSERT INTO item (id) VALUES (1), (2), (3)");
		ResultSet open = con.createStatement().executeQuery("SELECT id FROM item ORDER BY id");
		assertTrue(open.next());
		Statement longOne = con.createStatement();
		CompletableFuture<Object> run = CompletableFuture.supplyAsync(() -> {
			try {
				// The recursive query has no end, so only cancel stops it.
				ResultSet rs = longOne.executeQuery("WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM c) SELECT count(*) FROM c");
				return rs.next();
			} catch (SQLException e) {
				return e;
			}
		});
		// a cancel before the query starts is lost, so it is repeated until the query ends
		for (int i = 0; i < 100 && !run.isDone(); i++) {
			Thread.sleep(100);
			longOne.cancel();
		}
		// The query must have ended by now, giving an exception rather than a row.
		Object result = run.get(1, TimeUnit.SECONDS);
		assertTrue(result instanceof SQLException, String.valueOf(result));
		// only the cancelled statement stops: the open result set and the next statement go on
		assertTrue(open.next());
		assertEquals(2, open.getInt(1));
		assertTrue(open.next());
		assertFalse(open.next());
		// The count of 3 shows the rows were not touched by the cancel.
		ResultSet rs = st.executeQuery("SELECT count(*) FROM item");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
	}
}
