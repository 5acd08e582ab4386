/*
 * Supplies java.sql connections for a fixed URL by passing this instance's settings to the shared
 * Driver. getConnection packs user, password, log level and DCA mode into a Properties list. When
 * a log file name is set, the driver gets it as the LogFile property; otherwise it gets the
 * current logWriter. getReference writes the settings into a PIJDBCRef, from which PIJDBCFactory
 * rebuilds a data source, and each pooled connection calls back into getConnection with its stored
 * credentials.
 */
package com.ralvaria.jdbc2;

import com.ralvaria.jdbc.Driver;
import com.ralvaria.jdbc.RDSADriverPropertyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

public class PIJDBCDataSource implements DataSource, ConnectionPoolDataSource, Referenceable
{
	private static final Driver driver = Driver.getInstance();
	private int loginTimeout;
	private String dbURL, dcaMode, logFile;
	private int logLevel;
	private String description;
	protected PrintWriter logWriter = null;
	/**
	 * Holds the writer that setLogFile opened, so that setLogWriter can tell when the current
	 * writer is its own to close.
	 */
	private PrintWriter logFileWriter = null;

	public PIJDBCDataSource (String url)
	{
		dbURL = url;
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return getConnection(null, null);
	}

	@Override
	public Connection getConnection(String user, String password) throws SQLException
	{
		Connection c = null;
		Properties plist = new Properties();
		if (user != null)
			plist.put("user", user);
		if (password != null)
			plist.put("password", password);
		// The following ones are all instance specific
		plist.put("LogLevel", String.valueOf(logLevel));
		if (dcaMode != null)
			plist.put("DCA", dcaMode);
		// A set log file takes priority: the driver gets only its name, and any logWriter is not
		// passed on.
		if (logFile != null)
		{
			plist.put("LogFile", logFile);
			c = driver.connect(dbURL, plist);
		}
		else
		{
			c = driver.connect(dbURL, plist, logWriter);
		}
		return c;
	}

	@Override
	public void setLogWriter(PrintWriter writer)
	{
		// The notice goes to the old writer before the step below may close that writer.
		if (writer == null && logWriter != null)
			logWriter.println("Disabling LogWriter for DataSource(" + dbURL + ")");
		// A writer that setLogFile opened is closed once it is replaced.
		if (logWriter != null && logWriter == logFileWriter)
			logWriter.close();
		logWriter = writer;
	}

	@Override
	public PrintWriter getLogWriter()
	{
		return logWriter;
	}

	public void setLogFile(String filename)
	{
		logFile = filename;
		// Opens the file only when no writer is set. If it cannot be opened, the error is dropped
		// and logWriter stays null, yet the name is still recorded and sent to the driver.
		if (logFile != null && logWriter == null)
			try {  logWriter = logFileWriter = new PrintWriter(new File(filename)); }
		      catch(FileNotFoundException ignoreMe) {}
	}

	public String getLogFile()
	{
		return logFile;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public void setLogLevel(int level)
	{
		// Clamps to the range 0 to 5: -2 gives 0, 9 gives 5, and 3 is kept.
		if (level <= 0)
			logLevel = 0;
		else
			if (level > 5)
			logLevel = 5;
		else
		logLevel = level;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public void setDCAMode(String mode)
	{
		// An invalid mode clears any earlier valid one instead of keeping it.
		if (RDSADriverPropertyInfo.DCA.testValue(mode))
			dcaMode = mode;
		else
		{
			if (logWriter != null)
				logWriter.println("DCAMode invalid");
			dcaMode = null;
		}
	}

	public String getDCAMode()
	{
		return dcaMode;
	}

	@Override
	public void setLoginTimeout(int seconds)
	{
		loginTimeout = seconds;
	}

	@Override
	public int getLoginTimeout()
	{
		return loginTimeout;
	}

	//  Wrapper interface
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		try
		{
			// Only levels 4 and 5 enable this trace line.
			if (logWriter != null && logLevel > 3)
				logWriter.println("Wrapper#isWrapperFor(java.lang.Class) -- true for javax.sql.DataSource");
			// True for DataSource and its supertypes, such as Wrapper; a null iface comes back as
			// a SQLException.
			return iface.isAssignableFrom(DataSource.class);
		}
		catch(Exception x)
		{
			throw new SQLException(x.getMessage(), x);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (isWrapperFor(iface))
			return (T) this;
		else
			throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() +
					". Do you mean " + super.getClass().getCanonicalName() + " instead?");
	}

	@Override
	public String toString()
	{
		return "PIJDBC DataSource(" + dbURL + ")";
	}

	// Referenceable implementation
	@Override
	public Reference getReference() throws NamingException
	{
		PIJDBCRef piRef = new PIJDBCRef();
		Reference ref = piRef.getRef();
		// Every DS constant gets an entry; any constant not matched below is added with a null
		// value, and loginTimeout is not written.
		for (DS prop : DS.values())
		{
			switch(prop)
			{
			case URL:
				piRef.addString(DS.URL, dbURL); break;
			case DESCRIPTION:
				piRef.addString(DS.DESCRIPTION, description); break;
			case LOGLEVEL:
				piRef.addInt(DS.LOGLEVEL, logLevel); break;
			case LOGFILE:
				piRef.addString(DS.LOGFILE, logFile); break;
			case DCAMODE:
				piRef.addString(DS.DCAMODE, dcaMode); break;
			default:
				piRef.addString(prop, null); break;
			}
		}
		return ref;
	}


	@Override
	public PooledConnection getPooledConnection() throws SQLException
	{
		// Each pooled wrapper keeps this data source and calls its getConnection later, so
		// settings changed afterwards still apply to it.
		return new PooledConnection(this, null, null);
	}

	@Override
	public PooledConnection getPooledConnection(String user, String pwd) throws SQLException
	{
		return new PooledConnection(this, user, pwd);
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("getParentLogger() JDBC4.1 methods not yet implemented");
	}

}
