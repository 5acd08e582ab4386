package com.ralvaria.jdbc;

import com.ralvaria.jdbc2.PrintWriterHandler;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the Driver makes for each connection from its properties: the connection's logger and the
 * native library to load instead of the default one.
 */
class DriverExtension {
	/** LogLevel 0 to 5 */
	private static final Level[] LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST };

	final Logger _logger;
	final String debugLibrary;

	/**
	 * A value that fails its property's testValue is ignored: LogLevel then stays at 0, and
	 * LogConsole other than Yes/True leaves the console out.
	 */
	DriverExtension(Properties info, PrintWriter writer) throws SQLException {
		_logger = Logger.getAnonymousLogger();
		_logger.setUseParentHandlers(false);
		String level = value(info, RDSADriverPropertyInfo.LogLevel);
		_logger.setLevel(LEVELS[level == null ? 0 : Integer.parseInt(level)]);
		if (writer != null)
			_logger.addHandler(new PrintWriterHandler(writer));
		String file = value(info, RDSADriverPropertyInfo.LogFile);
		if (file != null) {
			try {
				_logger.addHandler(new PrintWriterHandler(new PrintWriter(new FileWriter(file, true))));
			} catch (IOException e) {
				throw new SQLException("LogFile " + file + " cannot be opened: " + e.getMessage(), e);
			}
		}
		if (value(info, RDSADriverPropertyInfo.LogConsole) != null) {
			ConsoleHandler console = new ConsoleHandler();
			console.setLevel(Level.ALL);
			_logger.addHandler(console);
		}
		debugLibrary = value(info, RDSADriverPropertyInfo.Library);
	}

	/**
	 * The property's value, or null when it is not given or fails testValue.
	 */
	static String value(Properties info, RDSADriverPropertyInfo p) {
		String v = (info == null) ? null : info.getProperty(p.name());
		return (v != null && p.testValue(v)) ? v : null;
	}
}
