package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.DriverException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverPropertyInfo;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a connection to the database. It implements all the necessary methods for
 * Connection and is an abstract base class for the different type of libraries.
 */
public abstract class ConnectionImpl implements Connection {

    protected static final String CLASS_NAME = ConnectionImpl.class.getName();
    /**
     * Neither field is assigned in this class; subclasses must set rdsa2Connection before any
     * other method runs, because isClosed() and every closed-state check dereference it.
     */
    protected Rdsa2Connection rdsa2Connection;
    protected DatabaseMetaDataImpl databaseMetadata;
    private final DriverExtension myDriver;

    /**
     * Constructor
     *
     * @param driverExtension represent the driver.
     * @throws DriverException if the driverExtension is null.
     */
    protected ConnectionImpl(DriverExtension driverExtension) throws DriverException {
        myDriver = driverExtension;
        // The null check must stay ahead of the logging call below, since getLogger() reads the
        // logger through myDriver.
        if(myDriver == null) {
            throw new DriverException("DriverExtension error");
        }
        // Only the non-sensitive form of the URL is logged.
        this.getLogger().info("New connection attempt with: " + this.getDriver().getNonSensitiveURL());
    }

    public Rdsa2Connection getRdsa2Connection() {
        return rdsa2Connection;
    }

    public DriverExtension getDriver() {
        return myDriver;
    }

    @Override
    public void clearWarnings() throws SQLException {
        this.ensureNotClosed();
        this.getLogger().warning("Connection#clearWarnings() is not supported by the driver.");
    }

    @Override
    public void close() throws SQLException {
        this.getLogger().info("Closing connection with url: " + this.getDriver().getNonSensitiveURL());
        // The closing message is logged first because the driver's logging is shut down right
        // after the underlying connection closes. There is no closed check, so a second close()
        // reaches rdsa2Connection.close() again.
        rdsa2Connection.close();
        this.myDriver.closeLogging();
    }

    @Override
    public void commit() throws SQLException {
        // This method only warns and has no closed check, so it also completes on a closed
        // connection.
        this.getLogger().warning("The connection object is in auto-commit mode, so this method should not be called.");
    }

    /**
     * The driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException(this.myDriver.getDriverExceptionPrefix()
                + " Connection#createArrayOf(String, Object[]) is not supported by the driver.");
    }

    /**
     * the driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException(this.myDriver.getDriverExceptionPrefix()
                + " Connection#Connection#createBlob() is not supported by the driver.");
    }

    /**
     * The driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException(this.myDriver.getDriverExceptionPrefix()
                + " Connection#createClob() is not supported by the driver.");
    }

    /**
     * the driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException(this.myDriver.getDriverExceptionPrefix()
                + " Connection#createNClob() is not supported by the driver.");
    }

    /**
     * the driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException(this.myDriver.getDriverExceptionPrefix()
                + " Connection#createSQLXML() is not supported by the driver.");
    }

    /**
     * Creates and returns a Statement for this connection.
     *
     * @return Statement
     * @exception SQLException if a database access error occurs.
     */
    @Override
    public Statement createStatement() throws SQLException {
        // Defaults are routed through the three-argument overload so the option checks live in one
        // place.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, this.getHoldability());
    }

    /**
     * Creates and returns a Statement for this connection.
     *
     * @param resultSetType the resultSet type.
     * @param resultSetConcurrency the resultSet concurrency.
     * @return Statement
     * @throws SQLException if a database access error occurs.
     */
    @Override
    public Statement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException {
        // Holdability defaults to CLOSE_CURSORS_AT_COMMIT, so only the type and concurrency checks
        // can fail for this overload.
        return createStatement(resultSetType, resultSetConcurrency, this.getHoldability());
    }

    /**
     * Creates and returns a Statement for this connection.
     *
     * @param resultSetType the resultSet type.
     * @param resultSetConcurrency the resultSet concurrency.
     * @param resultSetHoldability the resultSet holdability.
     * @return Statement
     * @throws SQLException if a database access error occurs.
     */
    @Override
    public Statement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        // The isLoggable guard avoids building the argument array when FINER is disabled.
        if (this.getLogger().isLoggable(Level.FINER)) {
            this.getLogger().entering(CLASS_NAME, "createStatement", new Object[]{resultSetType, resultSetConcurrency, resultSetHoldability});
        }
        // The closed check runs before option validation, so a closed connection reports "closed"
        // even when the options are also unsupported.
        this.ensureNotClosed();
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " Only ResultSet.TYPE_FORWARD_ONLY is supported as result set type.");
        }
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " Only ResultSet.CONCUR_READ_ONLY is supported as result set concurrency.");
        }
        // getHoldability() always returns CLOSE_CURSORS_AT_COMMIT, so that is the only holdability
        // accepted here.
        if (resultSetHoldability != this.getHoldability()) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " Only ResultSet.CLOSE_CURSORS_AT_COMMIT is supported as result set holdability.");
        }

        return createInternalStatement();
    }

    /**
     * the driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public Struct createStruct(final String typeName, final Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#createStruct(String, Object[]) is not supported by the driver.");
    }

    /**
     * Return true, as the driver only supports auto-commit mode.
     *
     * @return boolean
     * @exception SQLException if the connection is closed.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        // This is always true; setAutoCommit(false) only logs a warning and changes nothing.
        this.ensureNotClosed();
        return true;
    }

    /**
     * Returns the catalog in use by this connection.
     *
     * @return the catalog in use by this connection
     */
    @Override
    public String getCatalog() throws SQLException {
        this.getLogger().entering(CLASS_NAME, "getCatalog");
        this.ensureNotClosed();
        // Catalog and schema are held by rdsa2Connection; this class only adds the closed check.
        return rdsa2Connection.getCatalog();
    }

    /**
     * It returns a PropertiesExtensions which contains all the properties with the values set by the user in the connection url,
     * using the method Driver.getDriverPropertyInfo().
     *
     * @return PropertiesExtensions with all the properties set.
     * @exception SQLException if the connection is closed.
     * @see DriverExtension#getDriverPropertyInfo()
     * @see Connection#getClientInfo()
     *
     */
    @Override
    public PropertiesExtension getClientInfo() throws SQLException {
        this.getLogger().entering(CLASS_NAME, "getClientInfo");
        this.ensureNotClosed();
        // A new property set is built on every call from the driver's property info. Changing the
        // returned object does not change the driver or later calls.
        PropertiesExtension properties = new PropertiesExtension();
        DriverPropertyInfo[] driverProperties = this.myDriver.getDriverPropertyInfo();

        for (DriverPropertyInfo propertyInfo : driverProperties) {
            properties.setProperty(propertyInfo.name, propertyInfo.value);
        }

        return properties;
    }

    /**
     * Return the value of the client property identified by name.
     *
     * @param key name of the property.
     * @return String value of the property.
     * @exception SQLException if the connection is closed.
     */
    @Override
    public String getClientInfo(final String key) throws SQLException {
        this.getLogger().entering(CLASS_NAME, "getClientInfo", key);
        // The closed check happens inside the no-argument overload, which rebuilds the whole
        // property set for every single-key lookup.
        return this.getClientInfo().getProperty(key);
    }

    /**
     * The {@link ResultSet#CLOSE_CURSORS_AT_COMMIT} is always the holdability
     * of the ResultSet objects.
     *
     * @return {@link ResultSet#CLOSE_CURSORS_AT_COMMIT}
     * @exception SQLException if the connection is closed.
     */
    @Override
    public int getHoldability() throws SQLException {
        this.ensureNotClosed();
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Returns a DatabaseMetdata object for this connection.
     *
     * @return DatabaseMetaData
     * @exception SQLException If the connection is closed.
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        this.getLogger().entering(CLASS_NAME, "getMetaData");
        this.ensureNotClosed();
        return this.databaseMetadata;
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        this.ensureNotClosed();
        // This is fixed regardless of what setTransactionIsolation was given.
        return Connection.TRANSACTION_NONE;
    }

    /**
     * the driver does not support this method.
     *
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#getTypeMap() is not supported by the driver.");
    }

    /**
     * Returns null. The driver does not support warnings.
     *
     * @exception SQLException if the connection is closed.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        this.ensureNotClosed();
        this.getLogger().warning("Connection#getWarnings() is not supported by the driver.");
        // A null return means "no warnings"; clearWarnings() likewise only logs.
        return null;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return rdsa2Connection.isClosed();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        this.ensureNotClosed();
        return false;
    }

    /**
     * Check if the connection is valid (i.e. if the Connection is open and answers a simple query).
     *
     * @param timeout default 0 on none. It is not necessary for this driver.
     * @return boolean
     * @throws SQLException if timeout is smaller than 0.
     */
    @Override
    public boolean isValid(final int timeout) throws SQLException {
        this.getLogger().entering(CLASS_NAME, "isValid", timeout);
        // A negative timeout is rejected before the closed check, so a closed connection with
        // timeout -1 still throws rather than returning false.
        if (timeout < 0) {
            throw new SQLException(this.myDriver.getDriverExceptionPrefix() + " Timeout must be at least 0.");
        }

        // A closed connection reports false instead of throwing, unlike most methods here.
        if (this.isClosed()) {
            return false;
        }

        // Any timeout of 0 or more is accepted but ignored, so the SELECT 1 probe below runs
        // without a time limit.
        this.getLogger().log(Level.WARNING, "The timeout parameter is ignored.");

        try {
            return this.isValidConnection();
        } catch (SQLException sqlEx) {
            this.getLogger().log(Level.SEVERE, "Error while checking if connection is valid", sqlEx);
            return false;
        }
    }

    @Override
    public String nativeSQL(final String sql) throws SQLException {
        this.ensureNotClosed();
        return sql;
    }

    /**
     * The driver does not support this method.
     *
     * @param sql a String representing the statement that can contain one or more
     * '?' IN or OUT parameter placeholders.
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public CallableStatement prepareCall(final String sql) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#prepareCall(String) is not supported by the driver.");
    }

    /**
     * The driver does not support this method.
     *
     * @param sql a String representing the statement that can contain one or more
     * '?' IN or OUT parameter placeholders.
     * @param resultSetType the result set type, a constant from {@link ResultSet}.
     * @param resultSetConcurrency the concurrency type, a constant from
     * {@link ResultSet}.
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#prepareCall(String, int, int) is not supported by the driver.");
    }

    /**
     * The driver does not support this method.
     *
     * @param sql a String representing the statement that can contain one or more '?' IN or OUT parameter placeholders.
     * @param resultSetType result set type, a constant from {@link ResultSet}
     * @param resultSetConcurrency the concurrency type, a constant from {@link ResultSet}
     * @param resultSetHoldability the holdability, one of the following
     * ResultSet constants: ResultSet.HOLD_CURSORS_OVER_COMMIT or
     * ResultSet.CLOSE_CURSORS_AT_COMMIT
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public CallableStatement prepareCall(final String sql, final int resultSetType,
            final int resultSetConcurrency,
            final int resultSetHoldability) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#prepareCall(String, int, int, int) is not supported by the driver.");
    }

    /**
     * Create a prepared statement.
     *
     * @param query The query.
     * @return PreparedStatement
     * @throws SQLException if a database access error occurs.
     */
    @Override
    public PreparedStatement prepareStatement(final String query) throws SQLException {
        // Delegates with the only supported options, so the remaining failures here are a closed
        // connection or the subclass's own statement creation.
        return prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, this.getHoldability());
    }

    /**
     * The driver does not support this method.
     *
     * @param sql a String representing the statement that can contain one or more '?' IN or OUT parameter placeholders.
     * @param autoGeneratedKeys it can be one of the following Statement constants: Statement.NO_GENERATED_KEYS or Statement.RETURN_GENERATED_KEYS.
     */
    @Override
    public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#prepareStatement(String, int) is not supported by the driver.");
    }

    /**
     * The driver does not support this method.
     *
     * @param sql a String representing the statement that can contain one or more '?' IN or OUT parameter placeholders.
     * @param columnIndexes an array of column indexes indicating the columns that should be returned from the inserted row or rows.
     */
    @Override
    public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#prepareStatement(String, int[]) is not supported by the driver.");
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#prepareStatement(String, String[]) is not supported by the driver.");
    }

    /**
     * Create a prepared statement.
     *
     * @param query The query.
     * @param resultSetType ResultSet.TYPE_FORWARD_ONLY.
     * @param resultSetConcurrency ResultSet.CONCUR_READ_ONLY.
     * @return PreparedStatement
     * @throws SQLException if a database access error occurs.
     */
    @Override
    public PreparedStatement prepareStatement(final String query, final int resultSetType,
            final int resultSetConcurrency) throws SQLException {
        return prepareStatement(query, resultSetType, resultSetConcurrency, this.getHoldability());
    }

    /**
     * Create a prepared statement.
     *
     * @param query The query.
     * @param resultSetType ResultSet.TYPE_FORWARD_ONLY.
     * @param resultSetConcurrency ResultSet.CONCUR_READ_ONLY.
     * @param resultSetHoldability ResultSet.CLOSE_CURSORS_AT_COMMIT.
     * @return PreparedStatement
     * @throws SQLException if a database access error occurs.
     */
    @Override
    public PreparedStatement prepareStatement(final String query, final int resultSetType,
            final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        // Same guard as in createStatement: the argument array, which includes the query text, is
        // built only when FINER is enabled.
        if (this.getLogger().isLoggable(Level.FINER)) {
            this.getLogger().entering(CLASS_NAME, "prepareStatement", new Object[]{query, resultSetType, resultSetConcurrency, resultSetHoldability});
        }
        this.ensureNotClosed();
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " Only ResultSet.TYPE_FORWARD_ONLY is supported as result set type.");
        }
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " Only ResultSet.CONCUR_READ_ONLY is supported as result set concurrency.");
        }
        // Same option rules as createStatement: forward-only, read-only, CLOSE_CURSORS_AT_COMMIT,
        // with the closed check first.
        if (resultSetHoldability != this.getHoldability()) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " Only ResultSet.CLOSE_CURSORS_AT_COMMIT is supported as result set holdability.");
        }

        // The query is passed through unchanged; nativeSQL likewise returns it as given.
        return createInternalPreparedStatement(query);
    }

    /**
     * The driver does not support this method.
     *
     * @param savepoint a savepoint.
     * @exception SQLFeatureNotSupportedException if called.
     */
    @Override
    public void releaseSavepoint(final Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#releaseSavepoint(Savepoint) is not supported by the driver.");
    }

    @Override
    public void rollback() throws SQLException {
        // As with commit(), this only warns. The Savepoint overload below throws instead.
        this.getLogger().warning("The connection object is in auto-commit mode, so this method should not be called.");
    }

    /**
     * Since the driver does not support transactions, an exception is thrown.
     *
     * @param savepoint a savepoint.
     * @exception SQLException if called.
     */
    @Override
    public void rollback(final Savepoint savepoint) throws SQLException {
        // A plain SQLException is thrown here, not SQLFeatureNotSupportedException as for the
        // other savepoint methods.
        throw new SQLException(this.myDriver.getDriverExceptionPrefix() + " The connection object is in auto-commit mode.");
    }

    @Override
    public void setAutoCommit(final boolean autoCommit) throws SQLException {
        this.ensureNotClosed();
        if (!autoCommit) {
            this.getLogger().warning("The driver only supports auto-commit mode.");
        }
    }

    /**
     * Sets the database catalog.
     *
     * @param catalog A String containing the name of the database catalog.
     * @exception SQLException if the connection is closed.
     */
    @Override
    public void setCatalog(final String catalog) throws SQLException {
        this.getLogger().entering(CLASS_NAME, "setCatalog", catalog);
        this.ensureNotClosed();
        rdsa2Connection.setCatalog(catalog);
    }

    /**
     * The driver does not accept any User-Configurable Properties.
     *
     * @param properties the list of client info properties.
     * @exception SQLClientInfoException always.
     */
    @Override
    public void setClientInfo(final Properties properties) throws SQLClientInfoException {
        Map<String, ClientInfoStatus> cis = new HashMap<>();

        // Every supplied key is reported as REASON_UNKNOWN_PROPERTY. A null or empty argument
        // gives an empty map, and the method always throws.
        if (properties != null && !properties.isEmpty()) {
            for (Enumeration<Object> keys = properties.keys(); keys.hasMoreElements();) {
                // Keys are cast to String, so a non-String key raises ClassCastException instead
                // of SQLClientInfoException.
                String key = (String) keys.nextElement();
                cis.put(key, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
            }
        }

        throw new SQLClientInfoException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#setClientInfo(Properties) is not supported by the driver."
                + ". Set the properties on the driver instead.", cis);
    }

    /**
     * The driver does not accept any User-Configurable Properties.
     *
     * @param name the name of the client info property to set
     * @param value the value to set the client info property to
     * @exception SQLClientInfoException always.
     */
    @Override
    public void setClientInfo(final String name, final String value) throws SQLClientInfoException {
        // The status map stays empty; the rejected name is not recorded in it.
        Map<String, ClientInfoStatus> cis = new HashMap<>();

        throw new SQLClientInfoException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#setClientInfo(String, String) is not supported by the driver."
                + ". Set the properties on the driver instead.", cis);
    }

    /**
     * Sets the holdability of ResultSet objects created using this Connection object to the given holdability.
     *
     * @param holdability - a ResultSet holdability constant; one of ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT.
     * @exception SQLException if the holdability is not ResultSet.CLOSE_CURSORS_AT_COMMIT.
     */
    @Override
    public void setHoldability(final int holdability) throws SQLException {
        this.ensureNotClosed();
        // Passing CLOSE_CURSORS_AT_COMMIT is a no-op; any other value throws.
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw new SQLFeatureNotSupportedException(
                    this.myDriver.getDriverExceptionPrefix() + " The driver only supports ResultSet.CLOSE_CURSORS_AT_COMMIT as holdability.");
        }
    }

    /**
     * Sets the connection to read only.
     *
     * This method has no effect on the connection.
     *
     * @param readOnly If true, the connection is set to read only.
     * @exception SQLException Connection already closed
     */
    @Override
    public void setReadOnly(final boolean readOnly) throws SQLException {
        this.ensureNotClosed();
        // isReadOnly() keeps returning false whatever value is passed.
        this.getLogger().info("Connection#setReadOnly() does not have any effect.");
    }

    /**
     * The driver does not support this method.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " setSavepoint() is not supported by the driver.");
    }

    /**
     * The driver does not support this method.
     */
    @Override
    public Savepoint setSavepoint(final String name) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " setSavepoint(String) is not supported by the driver.");
    }

    /**
     * Sets the transaction isolation level for this connection. The java.sql.Connection.TRANSACTION_NONE is always used.
     *
     * @param level The transaction isolation level.
     * @exception SQLException If the connection is closed or the parameter is not one of the following:
     * java.sql.Connection.TRANSACTION_REPEATABLE_READ, java.sql.Connection.TRANSACTION_READ_COMMITTED,
     * java.sql.Connection.TRANSACTION_READ_UNCOMMITTED, java.sql.Connection.TRANSACTION_SERIALIZABLE
     */
    @Override
    public void setTransactionIsolation(final int level) throws SQLException {
        this.getLogger().entering(CLASS_NAME, "setTransactionIsolation", level);
        this.ensureNotClosed();
        // Any of the four standard levels is accepted and only produces a warning. Any other
        // value, TRANSACTION_NONE included, throws. getTransactionIsolation() keeps returning
        // TRANSACTION_NONE either way.
        if (level != Connection.TRANSACTION_REPEATABLE_READ
                && level != Connection.TRANSACTION_READ_COMMITTED
                && level != Connection.TRANSACTION_READ_UNCOMMITTED
                && level != Connection.TRANSACTION_SERIALIZABLE) {
            throw new SQLException(this.myDriver.getDriverExceptionPrefix() + " Invalid level.");
        }

        this.getLogger().warning("Transactions are not supported by the driver.");
    }

    /**
     * The driver does not support this method.
     *
     * @param typeMap a java.util.Map object that contains the mapping from SQL type names to classes in the Java programming language.
     * @throws SQLFeatureNotSupportedException if called.
     */
    @Override
    public void setTypeMap(final Map<String, Class<?>> typeMap) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#getTypeMap() is not supported by the driver.");
    }

    /**
     * This implementation returns true if this object's type is iface or a subtype of it.
     *
     * @param iface A Class defining an interface that the result must implement
     * @return boolean true if the connection is the appropriate type, false if iface is null
     * @throws SQLException not thrown by this implementation
     */
    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        this.getLogger().info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Connection.");
        // A null iface gives false. The test uses the runtime class, so java.sql.Connection,
        // java.sql.Wrapper, this class and the concrete subclass all match.
        if (iface != null) {
            return iface.isAssignableFrom(getClass());
        }

        return false;
    }

    /**
     * Returns the object if its type is iface or a subtype of it.
     *
     * @param <T> type of result
     * @param iface A Class defining an interface that the result must implement
     * @return <T> The object as the correct type
     * @throws SQLException if the object cannot be unwrapped to iface
     */
    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            // The unchecked cast matches the runtime type, since isWrapperFor has just confirmed
            // that iface is assignable from it.
            return (T) this;
        } else {
            // super.getClass() is Object.getClass(), so the name in the message is the concrete
            // runtime class.
            throw new SQLException(this.myDriver.getDriverExceptionPrefix() + " Cannot unwrap to " + iface.getCanonicalName()
                    + ". Do you mean " + super.getClass().getCanonicalName() + " instead?");
        }
    }

    /**
     * Abort the existing connection to the database.
     *
     * @param executor the Executor that is normally used for database operations.
     * @throws java.sql.SQLException - if the Executor is null.
     */
    @Override
    public void abort(final Executor executor) throws SQLException {
        // A null executor is rejected; otherwise the executor is not used and close() runs on the
        // calling thread.
        if (executor == null) {
            throw new SQLException(this.myDriver.getDriverExceptionPrefix() + " Executor cannot be null.");
        }

        this.close();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#getNetworkTimeout() is not supported by the driver.");
    }

    /**
     * Returns the schema in use by this connection.
     *
     * @return the schema.
     */
    @Override
    public String getSchema() throws SQLException {
        this.ensureNotClosed();
        return rdsa2Connection.getSchema();
    }

    /**
     * The driver does not support this method.
     *
     * @param executor the Executor that is normally used for database operations.
     * @param milliseconds the time in milliseconds to wait for database operation to complete.
     * @throws java.sql.SQLFeatureNotSupportedException not supported by driver
     */
    @Override
    public void setNetworkTimeout(final Executor executor, final int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException(
                this.myDriver.getDriverExceptionPrefix() + " Connection#setNetworkTimeout(Executor, int) is not supported by the driver.");
    }

    /**
     * Sets the schema.
     *
     * @param schema A String containing the name of the schema.
     */
    @Override
    public void setSchema(final String schema) throws SQLException {
        this.getLogger().entering(CLASS_NAME, "setSchema", schema);
        this.ensureNotClosed();
        rdsa2Connection.setSchema(schema);
    }

    /**
     * @return return the logger from DriverExtension
     */
    public Logger getLogger() {
        // Every logging call resolves the logger through the driver, so it follows whatever logger
        // the driver currently returns.
        return this.myDriver.getLogger();
    }

    /**
     * Internal method for checking if the connection is valid and open.
     *
     * @return true if and only if the connection is valid.
     * @throws SQLException if a problem occurs when checking validity.
     */
    private boolean isValidConnection() throws SQLException {
        // createStatement() runs the same closed and option checks as a user call.
        // Try-with-resources closes the result set and the statement on every return path and on
        // exceptions.
        try (Statement statement = this.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery("SELECT 1")) {
                if (!resultSet.next()) {
                    return false;
                } else if (!String.valueOf(resultSet.getObject(1)).equals("1")) {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Internal method for creating an internal statement.
     *
     * @return {@link Statement}
     */
    protected abstract Statement createInternalStatement();

    /**
     * Internal method for creating an internal prepared statement.
     *
     * @param sql the sql statement.
     * @return {@link PreparedStatement}
     */
    protected abstract PreparedStatement createInternalPreparedStatement(String sql);

    /**
     * This class keeps no closed flag of its own; the closed state always comes from
     * rdsa2Connection.isClosed().
     */
    private void ensureNotClosed() throws SQLException {
        if (isClosed()) {
            throw new SQLException(this.myDriver.getDriverExceptionPrefix() + " Connection is closed.");
        }
    }
}
