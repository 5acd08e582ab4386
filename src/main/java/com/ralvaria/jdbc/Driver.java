package com.ralvaria.jdbc;

import com.ralvaria.rdsa.RDSAAuth;
import com.ralvaria.rdsa.RdsaException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The java.sql.Driver of the RDSA driver, registered with the DriverManager when the class loads.
 * URL: jdbc:rdsa://&lt;DASNode&gt;[:&lt;port&gt;]/&lt;ProviderString&gt;
 */
public class Driver implements java.sql.Driver {
	static final String NAME = "RDSA JDBC Driver";
	static final String URL_PREFIX = "jdbc:rdsa://";
	private static final Driver instance = new Driver();

	static {
		try {
			DriverManager.registerDriver(instance);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static Driver getInstance() {
		return instance;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return connect(url, info, null);
	}

	/**
	 * The log also goes to the given writer, when there is one. Returns null for a URL of another
	 * driver.
	 */
	public Connection connect(String url, Properties info, PrintWriter logWriter) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = splitURL(url);
		DriverExtension driver = new DriverExtension(info, logWriter);
		driver._logger.fine("Connecting to " + url);
		return new ConnectionImpl(driver, getAuth(parts[0], info), parts[1]);
	}

	/**
	 * DASNode and ProviderString of the URL.
	 */
	private static String[] splitURL(String url) {
		String rest = url.substring(URL_PREFIX.length());
		int slash = rest.indexOf('/');
		if (slash < 0)
			return new String[] { rest, "" };
		return new String[] { rest.substring(0, slash), rest.substring(slash + 1) };
	}

	/**
	 * A given password is used as it is, and stored too with DCA=SAVE. Without one the DCA mode
	 * decides: REUSE (the default) reads the stored file or asks, INIT always asks, and any other
	 * value names the file to read.
	 */
	private static RDSAAuth getAuth(String node, Properties info) throws SQLException {
		String user = DriverExtension.value(info, RDSADriverPropertyInfo.user);
		String password = DriverExtension.value(info, RDSADriverPropertyInfo.password);
		String dca = DriverExtension.value(info, RDSADriverPropertyInfo.DCA);
		if (dca == null)
			dca = "REUSE";
		if (password != null) {
			try {
				RDSAAuth auth = new RDSAAuth(node, null, user, password);
				if (dca.equalsIgnoreCase("SAVE"))
					auth.store();
				return auth;
			} catch (RdsaException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
		if (dca.equalsIgnoreCase("INIT"))
			return RDSAAuth.getAuthInteractively(node);
		if (dca.equalsIgnoreCase("REUSE") || dca.equalsIgnoreCase("SAVE"))
			return RDSAAuth.getAuth(node);
		return RDSAAuth.getAuth(node, dca);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		String[] parts = acceptsURL(url) ? splitURL(url) : new String[2];
		RDSADriverPropertyInfo[] all = RDSADriverPropertyInfo.values();
		DriverPropertyInfo[] result = new DriverPropertyInfo[all.length];
		for (int i = 0; i < all.length; i++) {
			RDSADriverPropertyInfo p = all[i];
			String value;
			if (p == RDSADriverPropertyInfo.DASNode)
				value = parts[0];
			else if (p == RDSADriverPropertyInfo.ProviderString)
				value = parts[1];
			else if (p == RDSADriverPropertyInfo.password)
				value = null;
			else
				value = DriverExtension.value(info, p);
			result[i] = new DriverPropertyInfo(p.name(), value);
			result[i].description = p.getDescriptor();
			result[i].choices = p.getChoices();
			result[i].required = !p.isOptional();
		}
		return result;
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger() JDBC4.1 methods not yet implemented");
	}
}
