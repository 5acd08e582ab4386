/*
 * Implements a JDBC connection over a channel to a remote query service, reached at an HTTPS URL
 * built from the remote node named in the authentication. The constructor opens the channel and
 * then a connection from it. close() releases them in the reverse order, and openState feeds
 * isClosed and isValid. Statements are built by StatementImpl and PreparedStatementImpl with this
 * connection, and metadata is built on first use and cached. The connection reports auto-commit
 * on, read-only and no transaction isolation, while transaction and savepoint calls throw
 * SQLException and JDBC 4.1 calls throw SQLFeatureNotSupportedException.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.NativeRDSA;
import com.ralvaria.rdsa.RDSAAuth;
import com.ralvaria.rdsa.RDSAChannel;
import com.ralvaria.rdsa.RdsaException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class ConnectionImpl implements Connection {
	
	/**
	 * Remote channel opened in the constructor. close() shuts it last, after the connection made
	 * from it.
	 */
	RDSAChannel		channel;
    /**
     * Connection created from the channel with the provider string. getCatalog and setCatalog
     * delegate to it.
     */
    com.ralvaria.rdsa.Connection rdsaConnection;
	/**
	 * Driver that supplies the shared logger and the debug setting passed when the channel is
	 * created.
	 */
	DriverExtension myDriver;
	/**
	 * Built by the first getMetaData call and then reused, so createStatement() also creates it if
	 * needed.
	 */
	DatabaseMetaDataImpl md;
	
	/**
	 * Becomes true only after both the channel and the connection exist, and close() clears it.
	 */
	private boolean openState;
	
	ConnectionImpl(DriverExtension driver, RDSAAuth auth, String providerString) throws SQLException {
		try {
			myDriver = driver;
			// Starts as null so the catch block can tell whether a channel was opened before the
			// failure.
			channel = null;
	        String node = auth.remoteNode();
	        // Splitting on a colon shows whether the node already carries a port.
	        String[] nodeParts = node.split("[:]");
	        String url;

	        // no port given in the node name: use the default port
	        if ( nodeParts.length > 1){
	        	url = "https://" + node + "/DataAccessServer/Query";
	        } else {
	        	url = "https://" + node + ":" + 5461 + "/DataAccessServer/Query";
	        }
			// The channel must exist before the connection can be created from it. Any exception
			// from here or from URL building closes the channel, if open, and is rethrown as
			// SQLException with the cause kept.
			channel = NativeRDSA.create(url, auth, driver.debugLibrary, driver._logger);
			rdsaConnection = channel.createConnection(providerString);
		    openState = true;
		} catch (Exception e) {
			// If NativeRDSA.create threw, channel is still null and nothing is closed. If
			// createConnection threw, the open channel is closed here.
			if (channel != null)
				channel.close();
			throw new SQLException(e.getMessage(), e);
		}
	}
	
	/**
	 * Shared driver logger, used for the catalog and wrapper messages below.
	 */
	public Logger getLogger() {
		return myDriver._logger;
	}
	
	/**
	 * Nothing is recorded, and getWarnings returns null.
	 */
	public void clearWarnings() throws SQLException {}

	/**
	 * Releases the connection, then the channel it was created from. Safe to call again.
	 */
	@Override
	public void close() throws SQLException {
		// Cleared before the close calls, so isClosed reports true even if one of them throws.
		openState = false;
		if (rdsaConnection != null)
			rdsaConnection.close();
		if (channel != null)
			channel.close();
	}

	/**
	 * Does nothing, matching getAutoCommit, which returns true.
	 */
	public void commit() throws SQLException {}

	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return null;
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new SQLException("createBlob() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new SQLException("createClob() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new SQLException("createNClob() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new SQLException("createSQLXML() Function not applicable for PI SQL Data Access Server ");
	}


	@Override
	public Statement createStatement() throws SQLException {
		// Default holdability comes from the metadata object, so the first call builds and caches
		// it.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, getMetaData().getResultSetHoldability());
	}
	
	@Override
	public Statement createStatement(int type, int concur) throws SQLException {
		return createStatement(type, concur, getMetaData().getResultSetHoldability());
	}
	
	@Override
	public Statement createStatement(int type, int concur, int holdability) throws SQLException {
		// Other result set types only log a warning, and the statement is still created with the
		// requested type.
		if ( ResultSet.TYPE_FORWARD_ONLY != type) {
			myDriver._logger.warning("ResultSet.TYPE_FORWARD_ONLY is required, currently");
		}
		if ( ResultSet.CONCUR_UPDATABLE == concur) {
			myDriver._logger.warning("ResultSet.CONCUR_UPDATABLE is not supported");
		}
		// Type, concurrency and holdability pass on unchanged, including values that were only
		// warned about.
		return StatementImpl.create(this, type, concur, holdability);
	}
	
	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		throw new SQLException("createStruct() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		// setAutoCommit(false) throws, so this value never changes.
		return true;
	}
	
	@Override
	public String getCatalog() throws SQLException {
		try {
			String cat = rdsaConnection.getCatalog();
			getLogger().finest("default Catalog is " + cat);
			return cat;
		} catch (Exception x) {
			getLogger().severe("getCatalog should never throw an Exception");
		}
		return "";
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		try {
			// A new empty Properties is returned on each call, and the setClientInfo methods keep
			// nothing, so getClientInfo(key) gives null for any key.
			return new Properties();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public String getClientInfo(String key) throws SQLException {
		return this.getClientInfo().getProperty(key);
	}

	@Override
	public int getHoldability() throws SQLException {
		// commit() does nothing, so no cursor is ever closed by one.
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		if ( md == null) {
			md = new DatabaseMetaDataImpl(this);
		}
		return md;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public boolean isClosed() {
		// Reads only local state set by the constructor and close().
		return !openState;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return true;
	}

	/**
	 * The timeout is ignored and the remote side is not contacted, so the result reflects only
	 * whether close() has run.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		return !isClosed();
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		// SQL is passed through unchanged.
		return sql;
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return null;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return null;
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String query) throws SQLException {
		// Delegates to PreparedStatementImpl with this connection and the query text.
		return PreparedStatementImpl.create(this, query);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return null;
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLException("releaseSavepoint(arg) Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public void rollback() throws SQLException {
		throw new SQLException("rollback() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLException("rollback(arg) Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// setAutoCommit(true) is accepted without effect, and false throws.
		if ( !autoCommit) {
			throw new SQLException("setAutoCommit(false) Function not applicable for PI SQL Data Access Server ");
		}
	}

	@Override
	public void setCatalog(String cat) throws SQLException {
		try {
			// On RdsaException the catalog is reset by passing null and the default is read back.
			// An SQLException is then thrown with the first exception as its cause. For example, a
			// failed "x" with default "d" gives "Invalid Catalog (x). Default Catalog reverted to
			// default d".
			rdsaConnection.setCatalog(cat);
			getLogger().info("defaultCatalog set to " + cat);
		} catch (RdsaException e) {
			getLogger().warning(e.getMessage());
			String message;
			try {
				rdsaConnection.setCatalog(null);
				String defCat = rdsaConnection.getCatalog();
				message = "Invalid Catalog ("+cat+"). Default Catalog reverted to default "+defCat;
				getLogger().info("Default Catalog reverted to default "+defCat);
			} catch (RdsaException ee) {
				// When the reset also fails, the message carries the first exception's text, not
				// that of the reset failure.
				message = "Invalid Catalog ("+cat+"). Failed to recover default catalog : " + e.getMessage();
			}
			throw new SQLException(message, e);
		}
	}

	@Override
	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
	}

	@Override
	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
	}

	/**
	 * setHoldability, setReadOnly, setTypeMap and setClientInfo discard their input, and the
	 * matching getters keep their fixed results.
	 */
	@Override
	public void setHoldability(int holdability) throws SQLException {
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLException("setSavepoint() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLException("setSavepoint(arg) Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		// Throws for every level, including TRANSACTION_NONE, which getTransactionIsolation
		// reports.
		throw new SQLException("setTransactionIsolation() Function not applicable for PI SQL Data Access Server ");
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
	}

	/********************Wrapper*************************/
	
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			getLogger().info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Connection ");
			// True for ConnectionImpl and any of its supertypes, such as Connection or Object. A
			// null iface throws inside the try and is rethrown as SQLException.
			return iface.isAssignableFrom(ConnectionImpl.class);
		} catch (Exception x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (this.isWrapperFor(iface)) {
			// The cast is unchecked but holds, since isWrapperFor confirmed that this object is
			// assignable to iface.
			return (T)this;
		}
		// super.getClass() gives the runtime class, so the hint names this object's own class.
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() +
				". Do you mean " + super.getClass().getCanonicalName() + " instead?");
	}
	
	/*******************JDBC4.1****************************/
	
    @Override
    public void abort(Executor executor) throws SQLException {
    	// Each JDBC 4.1 method below throws SQLFeatureNotSupportedException without touching the
    	// connection.
    	throw new SQLFeatureNotSupportedException("abort(Executor) JDBC4.1 methods not yet implemented");
    }
    @Override
    public int getNetworkTimeout() throws SQLException {
    	throw new SQLFeatureNotSupportedException("getNetworkTimeout() JDBC4.1 methods not yet implemented");
    }
    @Override
    public String getSchema() throws SQLException {
    	throw new SQLFeatureNotSupportedException("getSchema() JDBC4.1 methods not yet implemented");
    }
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    	throw new SQLFeatureNotSupportedException("setNetworkTimeout() JDBC4.1 methods not yet implemented");
    }
    @Override
    public void setSchema(String schema) throws SQLException {
    	throw new SQLFeatureNotSupportedException("setSchema() JDBC4.1 methods not yet implemented");
    }
}
