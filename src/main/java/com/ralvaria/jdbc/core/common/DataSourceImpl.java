package com.ralvaria.jdbc.core.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * Abstract class with all the common methods for the Datasource.
 */
public abstract class DataSourceImpl implements DataSource, ConnectionPoolDataSource, Referenceable {

    protected PrintWriter logWriter = null;
    protected final Properties dataSourceProperties;
    protected String url;
    protected String description;
    protected Object[] supportedDriverPropertyInfos;
    /**
     * Maps each property to its position in the Reference built by addAddresses. The LinkedHashMap
     * adds entries in insertion order.
     */
    protected final LinkedHashMap<Object, Integer> propertyInfoIndexMap;
    protected String logFilePropertyName;
    private int loginTimeout;
    private boolean closePrintWriter;

    protected DataSourceImpl(final String databaseUrl) {
        this.url = databaseUrl;
        this.dataSourceProperties = new Properties();
        this.propertyInfoIndexMap = new LinkedHashMap<>();
        // A null value here means the data source is uninitialized; setProperty throws until a
        // subclass fills it.
        this.supportedDriverPropertyInfos = null;
        this.logFilePropertyName = "";
        this.closePrintWriter = false;
    }

    HashMap<Object, Integer> getPropertyInfoIndexMap() {
        return this.propertyInfoIndexMap;
    }

    void setDescription(String desc) {
        this.description = desc;
    }

    @Override
    public abstract Connection getConnection(String user, String password) throws SQLException;
    
    @Override
    public abstract Logger getParentLogger() throws SQLFeatureNotSupportedException;

    @Override
    public abstract Reference getReference() throws NamingException;

    @Override
    public abstract String toString();
    
    protected abstract String getDriverExceptionPrefix();

    /**
     * {@inheritDoc}
     */
    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(null, null);
    }

    /**
     * {@inheritDoc}
     *
     * @param printWriter Output for log messages.
     */
    @Override
    public void setLogWriter(final PrintWriter printWriter) {
        // Only a writer this class opened from the log file property is closed. A caller-supplied
        // writer is replaced but left open.
        if (this.logWriter != null) {
            if (printWriter == null) {
                this.logWriter.println("Disabling LogWriter for " + toString());
            }
            if (closePrintWriter) {
                logWriter.close();
                closePrintWriter = false;
            }
        }
        this.logWriter = printWriter;
    }

    /**
     * {@inheritDoc}
     *
     * @return Output for log messages.
     */
    @Override
    public PrintWriter getLogWriter() {
        return this.logWriter;
    }

    /**
     * {@inheritDoc}
     *
     * @param seconds Time in seconds to wait.
     */
    @Override
    public void setLoginTimeout(final int seconds) {
        if (logWriter != null) {
            this.logWriter.println(
                    "Login timeout not supported. Provide the timeout as \"Connect Timeout\" in the connection string.");
        }
        // The value is stored and returned but has no other use in this class; the message points
        // to the connection string instead.
        this.loginTimeout = seconds;
    }

    /**
     * {@inheritDoc}
     *
     * @return the timeout in seconds.
     */
    @Override
    public int getLoginTimeout() {
        return this.loginTimeout;
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * Creates a pooled connection without explicit credentials.
     *
     * @return a new PooledConnectionImpl.
     */
    @Override
    public PooledConnectionImpl getPooledConnection() throws SQLException {
        return new PooledConnectionImpl(this, null, null);
    }

    /**
     * Creates a pooled connection with the given credentials.
     *
     * @return a new PooledConnectionImpl.
     */
    @Override
    public PooledConnectionImpl getPooledConnection(final String user, final String pwd) throws SQLException {
        return new PooledConnectionImpl(this, user, pwd);
    }

    @Override
    protected void finalize() {
        //Closing flushes the PrintWriter buffer.
        if (closePrintWriter && logWriter != null) {
            logWriter.close();
        }
    }

    /**
     * Set a driver property in the data source.
     *
     * @param propertyName name of the property
     * @param propertyValue the new value of the property.
     * @throws java.lang.Exception if the DataSourceImpl has not been initialized or the log file could not be opened.
     */
    public void setProperty(final String propertyName, final String propertyValue) throws Exception {
        //Checks if the DataSourceImpl has been initialized - supportedDriverPropertyInfos is not null.
        if (supportedDriverPropertyInfos == null) {
            throw new Exception(this.getDriverExceptionPrefix() + " Invalid data source.");
        }
        //Validates and sets the property.
        for (Object property : supportedDriverPropertyInfos) {
            String supportedPropertyName = property.toString();
            // Matching ignores case, but the value is stored under the supported spelling. For
            // example, "logfile" is stored under "LogFile" if that is the listed name.
            if (propertyName.equalsIgnoreCase(supportedPropertyName)) {
                // A null value is ignored, and any earlier value for the property is kept.
                if (propertyValue == null) {
                    return;
                }
                dataSourceProperties.put(supportedPropertyName, propertyValue);
                // The value is already in dataSourceProperties before the file is opened, so it
                // stays stored even if opening fails.
                if (supportedPropertyName.equals(logFilePropertyName)) {
                    setLogFile(propertyValue);
                }
                return;
            }
        }
        //No match found.
        if (logWriter != null) {
            logWriter.println("Invalid property name: " + propertyName);
            logWriter.flush();
        }
    }

    /**
     * Add the addresses of a DataSourceImpl to a Reference.
     *
     * @param reference the reference the addresses are added to.
     */
    protected void addAddresses(final Reference reference) {
        // Reference.add(int, RefAddr) inserts at that position. url goes to 0 and description to
        // 1, and the mapped indexes must not exceed the current count. Properties with no value
        // are added with a null address.
        String addressType = reference.getClassName() + "AddressType";
        reference.add(0, new StringRefAddr(addressType, url));
        reference.add(1, new StringRefAddr(addressType, description));
        for (Map.Entry<Object, Integer> entry : this.propertyInfoIndexMap.entrySet()) {
            String propertyValue = dataSourceProperties.getProperty(entry.getKey().toString());
            reference.add(entry.getValue(), new StringRefAddr(addressType, propertyValue));
        }
    }

    /**
     * Sets the username and password properties in the data source.
     *
     * @param user user name to be set.
     * @param password password to be set.
     */
    protected void setCredentialProperties(final String user, final String password) {
        // A null user or password leaves any earlier value in place.
        if (user != null) {
            dataSourceProperties.put("user", user);
        }
        if (password != null) {
            dataSourceProperties.put("password", password);
        }
    }

    /**
     * Set the log file.
     *
     * @param filename If {@code null}, the log file is not set.
     * @throws java.lang.Exception throws exception if log file could not be found.
     */
    private void setLogFile(final String filename) throws Exception {
        // An existing writer always wins, so later log file values are stored but no second file
        // is opened.
        if (filename == null || this.logWriter != null) {
            return;
        }
        //Open log file.
        try {
            // FileOutputStream truncates an existing file, and the output is written as UTF-8.
            logWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(filename)),
                    Charset.forName("UTF-8")));
            closePrintWriter = true;
        } catch (FileNotFoundException ex) {
            throw new Exception(this.getDriverExceptionPrefix() + " " + ex.getMessage());
        }
    }
}
