/*
 * Checks the DatabaseMetaData result sets against a small schema built fresh for each test in a
 * temporary SQLite file: two tables joined by a foreign key with a cascading delete, a unique and
 * a descending index, and a view. Most checks read columns by their JDBC labels and also fix the
 * order of rows, so the row order the driver returns is part of what is tested.
 */
package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseMetaDataImplTest {
	@TempDir
	Path dir;
	Connection con;
	DatabaseMetaData md;

	@BeforeEach
	void open() throws SQLException {
		// Tables are created before the view and the indexes, and the expected row orders below
		// follow this order.
		con = Databases.open(dir.resolve("m.db"));
		Statement st = con.createStatement();
		st.executeUpdate("CREATE TABLE customer (id INTEGER PRIMARY KEY, name VARCHAR(40) NOT NULL, born DATETIME)");
		st.executeUpdate("CREATE TABLE orders (id INTEGER PRIMARY KEY, customer_id INTEGER REFERENCES customer(id) ON DELETE CASCADE, "
				+ "code TEXT, amount NUMERIC(8,2))");
		st.executeUpdate("CREATE UNIQUE INDEX orders_code ON orders (code)");
		st.executeUpdate("CREATE INDEX orders_amount ON orders (amount DESC)");
		st.executeUpdate("CREATE VIEW big_orders AS SELECT id, amount FROM orders WHERE amount > 100");
		md = con.getMetaData();
	}

	@AfterEach
	void close() throws SQLException {
		con.close();
	}

	/** The values of one column over all rows, read by label. */
	private static List<String> all(ResultSet rs, String label) throws SQLException {
		List<String> values = new ArrayList<>();
		while (rs.next())
			values.add(rs.getString(label));
		return values;
	}

	@Test
	void tablesAndTheirColumnsComeBackNamedTypedAndSized() throws SQLException {
		// Null filters return every table and view; the catalog of the main database is named
		// main.
		ResultSet rs = md.getTables(null, null, null, null);
		assertTrue(rs.next());
		assertEquals("main", rs.getString("TABLE_CAT"));
		assertEquals("customer", rs.getString("TABLE_NAME"));
		assertEquals("TABLE", rs.getString("TABLE_TYPE"));
		// all goes on from the second row, as the first was read above.
		assertEquals(List.of("orders", "big_orders"), all(rs, "TABLE_NAME"));

		rs = md.getColumns(null, null, "customer", null);
		// The 24 labels in the order JDBC gives for getColumns.
		String[] jdbc = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
				"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
				"COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
				"IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
				"IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 0; i < jdbc.length; i++)
			assertEquals(jdbc[i], meta.getColumnLabel(i + 1));
		// Each row holds name, JDBC type, type name, column size, IS_NULLABLE and
		// IS_AUTOINCREMENT. VARCHAR(40) is reported as TEXT of size 40, DATETIME as TIMESTAMP of
		// size 23, and only the INTEGER PRIMARY KEY column counts as autoincrement.
		Object[][] expected = { { "id", Types.INTEGER, "INTEGER", 10, "YES", "YES" },
				{ "name", Types.VARCHAR, "TEXT", 40, "NO", "NO" },
				{ "born", Types.TIMESTAMP, "DATETIME", 23, "YES", "NO" } };
		for (Object[] column : expected) {
			assertTrue(rs.next());
			assertEquals("customer", rs.getString("TABLE_NAME"));
			assertEquals(column[0], rs.getString("COLUMN_NAME"));
			assertEquals(column[1], rs.getInt("DATA_TYPE"), (String) column[0]);
			assertEquals(column[2], rs.getString("TYPE_NAME"));
			assertEquals(column[3], rs.getInt("COLUMN_SIZE"), (String) column[0]);
			assertEquals(column[4], rs.getString("IS_NULLABLE"), (String) column[0]);
			// NULLABLE must agree with IS_NULLABLE.
			assertEquals(column[4].equals("YES") ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls,
					rs.getInt("NULLABLE"));
			assertEquals(column[5], rs.getString("IS_AUTOINCREMENT"), (String) column[0]);
			assertEquals("NO", rs.getString("IS_GENERATEDCOLUMN"));
			assertEquals(10, rs.getInt("NUM_PREC_RADIX"));
		}
		// rs still stands on the third row, so its position is 3.
		assertEquals(3, rs.getInt("ORDINAL_POSITION"));
		assertFalse(rs.next());

		// NUMERIC(8,2) maps to DOUBLE with precision 8 and scale 2.
		rs = md.getColumns(null, null, "orders", "amount");
		assertTrue(rs.next());
		assertEquals(Types.DOUBLE, rs.getInt("DATA_TYPE"));
		assertEquals(8, rs.getInt("COLUMN_SIZE"));
		assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
	}

	@Test
	void tablesAndViewsAreToldApartByType() throws SQLException {
		assertEquals(List.of("big_orders"), all(md.getTables(null, null, null, new String[] { "VIEW" }), "TABLE_NAME"));
		assertEquals(List.of("customer", "orders"),
				all(md.getTables(null, null, null, new String[] { "TABLE" }), "TABLE_NAME"));
		// The pattern % matches every name, so both types together give all 3.
		assertEquals(3, all(md.getTables(null, null, "%", new String[] { "VIEW", "TABLE" }), "TABLE_NAME").size());
		// A type the driver does not list gives no rows, not an error.
		assertEquals(List.of(), all(md.getTables(null, null, null, new String[] { "SYSTEM TABLE" }), "TABLE_NAME"));
		assertEquals(List.of("TABLE", "VIEW"), all(md.getTableTypes(), "TABLE_TYPE"));
	}

	@Test
	void keysNameBothSidesOfTheReference() throws SQLException {
		ResultSet rs = md.getPrimaryKeys(null, null, "customer");
		assertTrue(rs.next());
		assertEquals("customer", rs.getString("TABLE_NAME"));
		assertEquals("id", rs.getString("COLUMN_NAME"));
		assertEquals(1, rs.getInt("KEY_SEQ"));
		assertFalse(rs.next());

		// The same one-column foreign key must come back from all three calls. No ON UPDATE clause
		// gives no action; ON DELETE CASCADE gives cascade.
		for (ResultSet keys : new ResultSet[] { md.getImportedKeys(null, null, "orders"),
				md.getExportedKeys(null, null, "customer"), md.getCrossReference(null, null, "customer", null, null, "orders") }) {
			assertTrue(keys.next());
			assertEquals("customer", keys.getString("PKTABLE_NAME"));
			assertEquals("id", keys.getString("PKCOLUMN_NAME"));
			assertEquals("orders", keys.getString("FKTABLE_NAME"));
			assertEquals("customer_id", keys.getString("FKCOLUMN_NAME"));
			assertEquals(1, keys.getInt("KEY_SEQ"));
			assertEquals(DatabaseMetaData.importedKeyNoAction, keys.getInt("UPDATE_RULE"));
			assertEquals(DatabaseMetaData.importedKeyCascade, keys.getInt("DELETE_RULE"));
			assertEquals(DatabaseMetaData.importedKeyNotDeferrable, keys.getInt("DEFERRABILITY"));
			assertFalse(keys.next());
		}
		// Asked from the wrong side, each call gives nothing.
		assertFalse(md.getImportedKeys(null, null, "customer").next());
		assertFalse(md.getExportedKeys(null, null, "orders").next());
		assertFalse(md.getCrossReference(null, null, "orders", null, null, "customer").next());
	}

	@Test
	void indexesAreFilteredByUniqueness() throws SQLException {
		// With unique true only orders_code qualifies; it is ascending, so A.
		ResultSet rs = md.getIndexInfo(null, null, "orders", true, false);
		assertTrue(rs.next());
		assertEquals("orders", rs.getString("TABLE_NAME"));
		assertEquals("orders_code", rs.getString("INDEX_NAME"));
		assertEquals("code", rs.getString("COLUMN_NAME"));
		assertEquals(1, rs.getInt("ORDINAL_POSITION"));
		assertEquals(DatabaseMetaData.tableIndexOther, rs.getInt("TYPE"));
		assertFalse(rs.getBoolean("NON_UNIQUE"));
		assertEquals("A", rs.getString("ASC_OR_DESC"));
		assertFalse(rs.next());
		rs = md.getIndexInfo(null, null, "orders", false, false);
		// With unique false both indexes come back, the unique one first.
		assertEquals(List.of("orders_code", "orders_amount"), all(rs, "INDEX_NAME"));
		// all used up the earlier result set, so the query is run again to read the second row,
		// orders_amount, declared DESC.
		rs = md.getIndexInfo(null, null, "orders", false, false);
		rs.next();
		assertTrue(rs.next());
		assertTrue(rs.getBoolean("NON_UNIQUE"));
		assertEquals("D", rs.getString("ASC_OR_DESC"));
	}

	@Test
	void typeInfoGivesJdbcTypesOfTheServersTypes() throws SQLException {
		ResultSet rs = md.getTypeInfo();
		int seen = 0;
		// Every type row must have radix 10 and allow nulls.
		while (rs.next()) {
			assertEquals(10, rs.getInt("NUM_PREC_RADIX"));
			assertEquals(DatabaseMetaData.typeNullable, rs.getInt("NULLABLE"));
			if (rs.getString("TYPE_NAME").equals("INTEGER")) {
				assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
				assertEquals(10, rs.getInt("PRECISION"));
				assertTrue(rs.getBoolean("AUTO_INCREMENT"));
				seen++;
			} else if (rs.getString("TYPE_NAME").equals("TEXT")) {
				assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
				assertEquals("'", rs.getString("LITERAL_PREFIX"));
				assertTrue(rs.getBoolean("CASE_SENSITIVE"));
				seen++;
			}
		}
		// seen counts only rows named INTEGER or TEXT, so exactly 2 such rows must be met.
		assertEquals(2, seen);
	}

	@Test
	void queryColumnsAreNamedByTheServersTypeNames() throws SQLException {
		ResultSetMetaData meta = con.createStatement().executeQuery("SELECT id, name, born, id + 1 FROM customer").getMetaData();
		// The computed id + 1 has no declared type and is named ANY.
		String[] names = { "INTEGER", "TEXT", "DATETIME", "ANY" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], meta.getColumnTypeName(i + 1));
	}

	@Test
	void aTableThatDoesNotExistHasNothing() throws SQLException {
		// Each call on an unknown table returns an empty result set instead of throwing.
		assertFalse(md.getTables(null, null, "nothing", null).next());
		assertFalse(md.getColumns(null, null, "nothing", null).next());
		assertFalse(md.getPrimaryKeys(null, null, "nothing").next());
		assertFalse(md.getImportedKeys(null, null, "nothing").next());
		assertFalse(md.getIndexInfo(null, null, "nothing", false, false).next());
	}
}
