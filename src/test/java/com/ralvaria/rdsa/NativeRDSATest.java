/*
 * Drives the rdsa classes directly, with no JDBC layer. One test opens a channel with the default
 * URL and test credentials, connects to a database file in a temporary directory, creates a table
 * and view, inserts a row by position-bound parameters, reads it back, and checks the catalog,
 * table, view, column and primary-key listings. Another test compares the compiler version the
 * loaded library reports against the installed gcc. A third runs the AESCrypt self-check and
 * inspects what it prints.
 */
package com.ralvaria.rdsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rdsa classes used directly, without the JDBC layer.
 */
class NativeRDSATest {
	@TempDir
	Path dir;

	@Test
	void channelConnectionCommandAndListings() throws Exception {
		RDSAChannel channel = NativeRDSA.create(NativeRDSA.defaultRDSA_URL, "tester", "secret");
		Connection con = channel.createConnection("Data Source=" + dir.resolve("n.db"));
		Command cmd = con.createCommand();
		cmd.setCommandText("CREATE TABLE pt (id INTEGER PRIMARY KEY, name TEXT NOT NULL);"
				+ "CREATE VIEW names AS SELECT name FROM pt");
		cmd.executeNonQuery();
		Parameters p = new Parameters();
		// Parameters bind by 1-based position, matching the two ? placeholders in the insert
		// below.
		p.addObject(1, 7);
		p.addObject(2, "seven");
		cmd.setCommandText("INSERT INTO pt VALUES (?, ?)");
		assertEquals(1, cmd.executeNonQuery(p));

		cmd.setCommandText("SELECT id, name FROM pt");
		DataReader rd = cmd.executeReader();
		assertEquals("name", rd.getSchemaInfo()[1].getName());
		// read yields each row as an Object array, then null once the rows run out.
		assertArrayEquals(new Object[] { 7, "seven" }, rd.read());
		assertNull(rd.read());
		rd.destroy();

		assertArrayEquals(new String[] { "main" }, con.getCatalogs());
		// The view is not listed among tables; getViews reports it on its own.
		assertArrayEquals(new String[] { "pt" }, con.getTables(null, null));
		assertArrayEquals(new String[] { "names" }, con.getViews(null, null));
		ColumnInfo[] cols = con.getColumnInfo(null, null, "pt");
		assertEquals("name", cols[1].getName());
		assertEquals(RDSADataType.Cti_String.code(), cols[1].getDataType());
		assertEquals(false, cols[1].isNullable());
		// Primary keys come back as a reader, so next must be called before getObject, where index
		// 3 holds the key column's name.
		DataReader pk = con.getPrimaryKeys(null, null, "pt");
		assertTrue(pk.next());
		assertEquals("id", pk.getObject(3));
		pk.destroy();
		con.close();
		channel.close();
	}

	@Test
	void compilerVersionComesFromTheLoadedLibrary() throws Throwable {
		int[] version = NativeRDSA.getCompilerVersion(null);
		Process gcc = new ProcessBuilder("gcc", "-dumpfullversion").start();
		String expected = new String(gcc.getInputStream().readAllBytes()).trim();
		StringBuilder got = new StringBuilder();
		// Joins the parts with dots, e.g. {11, 4, 0} gives "11.4.0", the form gcc -dumpfullversion
		// prints.
		for (int v : version)
			got.append(got.length() == 0 ? "" : ".").append(v);
		assertEquals(expected, got.toString());
	}

	@Test
	void aesCryptSelfCheckSucceeds() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// AESCrypt.main reports only by printing, so stdout is captured; finally restores it even
		// if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			AESCrypt.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Test on byte[] SUCCEEDED!"), buf.toString());
		assertTrue(buf.toString().contains("Strings are considered equal"));
	}
}
