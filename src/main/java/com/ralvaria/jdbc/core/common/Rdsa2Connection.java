package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.AuthenticationInfo;
import com.ralvaria.jdbc.core.common.internals.DriverException;
import com.ralvaria.jdbc.core.common.internals.InternalException;
import com.ralvaria.jdbc.core.common.internals.Options;
import com.ralvaria.relational.rdsa2.CommandKind;
import com.ralvaria.relational.rdsa2.IDataSource;
import com.ralvaria.relational.rdsa2.remote.HttpChannel;
import com.ralvaria.relational.rdsa2.remote.IChannel;
import com.ralvaria.relational.rdsa2.remote.ProviderType;
import com.ralvaria.relational.rdsa2.remote.RemoteDataSource;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Abstract class for all RDSA 2.0 Connection.
 * All common RDSA 2.0 connection processes should be done here and derived
 * class should provide specific implementation.
 */
public abstract class Rdsa2Connection {

    /**
     * Simple SQL query to check connectivity to the PI SQL DAS Service.
     */
    private final static String QUERY_VERIFICATION_CONNECTIVITY = "SELECT 1";

    /**
     * DataSource for interacting PI SQL Data Server
     */
    private IDataSource dataSource;

    /**
     * Connection options.
     */
    private final Options options;

    /**
     * The provider type to connect with.
     */
    private final ProviderType providerType;

    /**
     * Default timeout for commands.
     */
    private final int commandTimeout;

    /**
     * Current catalog from the PI SQL Data Server service.
     */
    private String currentCatalog;

    /**
     * Current Schema from the PI SQL Data Server service.
     */
    private String currentSchema;

    /**
     * Creates a new RDSA 2.0 connection based on the server name, port, credentials,
     * and options.
     * 
     * @param serverName Name of PI Web API server used to establish a
     * connection to PI SQL DAS
     * @param port Specific port used to establish a connection to PI SQL DAS
     * @param checkCertificate No longer turns the checks off: the server certificate and host name
     * are always checked
     * @param driverProviderType Type of provider for this driver
     * @param logger Logger used in this driver
     * @param authenticationInfo Authentication information to use
     * @param providerString Provider string for this connection
     * @param connectionOptions Options of the connection
     * @throws InternalException Error during execution of the command
     * @throws ConnectException Unable to connect to the specified data source
     */
    protected Rdsa2Connection(String serverName, short port, boolean checkCertificate,
            ProviderType driverProviderType, Logger logger, AuthenticationInfo authenticationInfo,
            String providerString, Options connectionOptions) throws InternalException, ConnectException {
        // The Options object passed in is stored and then changed: the keys consumed below are
        // removed from it, so the caller's object loses them too.
        try {
            this.options = connectionOptions;
            this.providerType = driverProviderType;

            // get the command timeout from passed options
            this.commandTimeout = getCommandTimeoutFromOptions();
            // The timeout must be read before this removal. Removed keys are not sent with
            // getOptions() on each execute; the timeout goes in the CommandDefinition instead.
            this.options.remove("Command Timeout");

            // set the current catalog to the Settings Initial Catalog Property
            this.currentCatalog = this.options.get("Initial Catalog");
            // The catalog is passed to execute separately through getCatalog(), so it is also
            // dropped from the options.
            this.options.remove("Initial Catalog");

            // RDSA 2.0 does not support Schema yet.
            this.currentSchema = "";

            IChannel channel = null;

            // create the channel
            if (!authenticationInfo.getIsTrustedConnection()) {
                // Encoded credentials are sent only when the connection is not trusted; a trusted
                // connection uses the constructor without credentials.
                channel =
                        new HttpChannel(serverName, port, driverProviderType, authenticationInfo
                                .getEncodedCredentials(), checkCertificate, logger);
            } else {
                channel = new HttpChannel(serverName, port, driverProviderType, checkCertificate, logger);
            }

            // create the remote data source
            this.dataSource = createDataSource(channel, providerString);
        } catch (MalformedURLException e) {
            // Only MalformedURLException is converted here. A non-numeric Command Timeout throws
            // NumberFormatException out of the constructor.
            throw new InternalException(e.getMessage());
        }
    }

    // Methods

    /**
     * Gets the database executed during a specific query was being run.
     * 
     * @return Returns the database
     */
    public String getCatalog() {
        return this.currentCatalog;
    }

    /**
     * Returns the command timeout set on the data source.
     * 
     * @return int.
     */
    int getCommandTimeout() {
        return this.commandTimeout;
    }

    /**
     * Returns the remote data source.
     * 
     * @return IDataSource.
     */
    IDataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * Gets the schema being executed during a specific query was being run.
     * 
     * @return Returns the schema
     */
    public String getSchema() {
        return this.currentSchema;
    }

    /**
     * Gets the provider type to connect with.
     * 
     * @return Returns a ProviderType.
     */
    ProviderType getProviderType() {
        return this.providerType;
    }

    /**
     * Returns the options being set by a caller.
     * 
     * @return Returns the options being set by a caller
     */
    Options getOptions() {
        return this.options;
    }

    /**
     * Sets the database for command execution.
     * 
     * @param catalog Switches to this database before execution of commands
     */
    public void setCatalog(String catalog) {
        // A null catalog is stored as an empty string, so getCatalog does not return null after
        // this call.
        this.currentCatalog = catalog != null ? catalog : "";
        return;
    }

    /**
     * Sets the schema for command execution.
     * 
     * @param schema Switches to this schema before execution of commands
     */
    public void setSchema(String schema) {
        this.currentSchema = schema;
    }

    /**
     * Closes the connection object.
     */
    public void close() {
        // Closing only drops the data source reference, which is what isClosed tests.
        this.dataSource = null;
    }

    /**
     * Returns whether the connection has been closed.
     * 
     * @return Returns whether ther connection has been closed or not
     */
    public boolean isClosed() {
        return this.dataSource == null;
    }

    /**
     * Validates the connection based on commandLanguage and the RDSA 2.0 driver type.
     * 
     * @param commandLanguage Command language being executed against
     * @throws ConnectException Unable to connect to the specified data source
     * @throws InternalException Internal error executing a request
     * @throws DriverException Exception being thrown from a driver
     */
    protected void verifyConnectivity(String commandLanguage) throws ConnectException, InternalException,
            DriverException {
        // Create command, and make sure it is a data query.
        Rdsa2Command command = new Rdsa2Command(this, commandLanguage);
        // The check passes only if the first row's first column reads as "1". String.valueOf
        // accepts either the number 1 or the string "1"; a null value becomes "null" and fails.
        command.setCommandText(QUERY_VERIFICATION_CONNECTIVITY);
        // Restricts the command to the DataQuery category instead of all command kinds.
        command.setExpectedStatementCategory(CommandKind.DataQuery.getId());

        // execute and check the result
        try (Rdsa2Result rdsa2Result = command.createRdsa2Result(command.executeQuery(null))) {
            // Check if there is a row, and a column. Column is agnostic to the type it can be a string or number.
            if (!rdsa2Result.next() || !String.valueOf(rdsa2Result.getObject(0)).equals("1"))
                throw new DriverException("Could not verify the connection.");
        }
    }

    // ------------------------------ Private --------------------------------

    /**
     * Creates the remote data source for this connection.
     * 
     * @param channel IChannel used to interact with PI SQL DAS
     * @param providerString Provider string for this connection
     * @return Returns a remote data source
     * @throws InternalException Error creating the data source
     */
    private IDataSource createDataSource(IChannel channel, String providerString) throws InternalException {
        // no client information for now
        Map<String, String> clientInformation = new HashMap<String, String>(0);

        try {
            // The client information map is always empty.
            return new RemoteDataSource(channel, clientInformation, this.providerType, providerString);
        } catch (IOException e) {
            throw new InternalException(e.getMessage());
        }
    }

    /**
     * Returns the command timeout value from the options.
     * 
     * @return int.
     */
    private int getCommandTimeoutFromOptions() {
        // A missing or empty value gives 0, and "30" gives 30. A negative value is kept here and
        // sent as 0 by Rdsa2Command.
        String sTimeout = this.options.get("Command Timeout");
        if (sTimeout == null || sTimeout.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(sTimeout);
    }

}
