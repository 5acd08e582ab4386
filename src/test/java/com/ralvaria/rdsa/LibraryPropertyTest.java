package com.ralvaria.rdsa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvaria.jdbc.Databases;
import com.ralvaria.jdbc.Driver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in a JVM of its own (the build forks one per test class), so the Library property is the
 * first to load the native library.
 */
class LibraryPropertyTest {
	@TempDir
	Path dir;

	@Test
	void libraryPropertyNamesTheLibraryToLoad() throws Exception {
		Path lib = Files.copy(Path.of(System.getProperty("stub.library")), dir.resolve("libCopy.so"));
		Properties p = new Properties();
		p.setProperty("user", "tester");
		p.setProperty("password", "secret");
		p.setProperty("LogLevel", "4");
		p.setProperty("Library", lib.toString());
		StringWriter log = new StringWriter();
		try (Connection c = Driver.getInstance().connect(Databases.url(dir.resolve("l.db")), p, new PrintWriter(log))) {
			assertTrue(log.toString().contains("loaded from " + lib), log.toString());
		}
	}
}
