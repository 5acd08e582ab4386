package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.DriverException;
import com.ralvaria.jdbc.core.common.internals.InternalException;
import com.ralvaria.relational.rdsa2.CancellationErrorException;
import com.ralvaria.relational.rdsa2.ColumnDefinition;
import com.ralvaria.relational.rdsa2.CommandDefinition;
import com.ralvaria.relational.rdsa2.CommandKind;
import com.ralvaria.relational.rdsa2.CommandResult;
import com.ralvaria.relational.rdsa2.IReader;
import com.ralvaria.relational.rdsa2.InvalidCommandResult;
import com.ralvaria.relational.rdsa2.InvalidStatementAnalysisResult;
import com.ralvaria.relational.rdsa2.InvalidStatementResult;
import com.ralvaria.relational.rdsa2.Parameters;
import com.ralvaria.relational.rdsa2.SimpleExecutionResult;
import com.ralvaria.relational.rdsa2.StatementAnalysisResult;
import com.ralvaria.relational.rdsa2.StatementResult;
import com.ralvaria.relational.rdsa2.ValidCommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.ValidCommandResult;
import com.ralvaria.relational.rdsa2.ValidStatementAnalysisResult;
import com.ralvaria.relational.rdsa2.ValidStatementResult;
import com.ralvaria.relational.rdsa2.remote.ProtocolVersionMismatchException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.UUID;

import javax.net.ssl.SSLException;

/**
 * Wrapper class around the RDSA2 API Command.
 */
public class Rdsa2Command {

    /**
     * The connection supplies the data source, catalog and options on every execute, so a catalog
     * change made through it applies to the next command.
     */
    private final Rdsa2Connection connection;
    /**
     * Never changed in place: each setter builds a new CommandDefinition and carries over the
     * fields it does not set.
     */
    private CommandDefinition command;
    private final String language;
    /**
     * Analysis from the last successful executeQuery. It is null before that and again after
     * setCommandText, and while null getStatementCategoryId and getResultSchema throw.
     */
    private ValidCommandDefinitionAnalysisResult validCommandDefinitionAnalysisResult;
    /**
     * Holds the id of the execution now on the server so cancel can name it. Reset to null when
     * the server returns or the execute fails.
     */
    private volatile UUID currentExecutionId;

    /**
     * Creates a new command bases on the connection and the passed commandLanguage.
     * 
     * @param con The connection to the PI SQL DataServer
     * @param commandLanguage The language of the command
     */
    public Rdsa2Command(Rdsa2Connection con, String commandLanguage) {
        this.connection = con;
        int timeout = con.getCommandTimeout();
        this.language = commandLanguage;
        // A negative connection timeout is sent as 0 (for example, -5 becomes 0). The expected
        // categories start as all command kinds.
        this.command =
                new CommandDefinition(null, language, timeout > 0 ? timeout : 0, new int[]{CommandKind.getAllCommandKind()});
        this.validCommandDefinitionAnalysisResult = null;
    }

    /**
     * Sets the command to run.
     * 
     * @param query Command to run
     */
    public synchronized void setCommandText(String query) {
        // Keeps the timeout and expected categories of the previous definition.
        this.command = new CommandDefinition(query, this.language, this.command.getTimeout(), this.command
                .getExpectedStatementCategoryIds());
        // The old analysis belongs to the previous text, so it is dropped until the next
        // executeQuery.
        this.validCommandDefinitionAnalysisResult = null;

    }

    /**
     * Sets the command timeout.
     * 
     * @param timeout Command timeout
     */
    public synchronized void setCommandTimeout(int timeout) {
        this.command =
                new CommandDefinition(this.command.getText(), this.language, timeout, this.command
                        .getExpectedStatementCategoryIds());
    }

    /**
     * Gets the command timeout.
     * 
     * @return Returns the command timeout.
     */
    public synchronized int getCommandTimeout() {
        return this.command.getTimeout();
    }

    /**
     * Sets the expected statement category id.
     * 
     * @param expectedStatementCategoryId Id of the expected statement category to set
     */
    public synchronized void setExpectedStatementCategory(int expectedStatementCategoryId) {
        // Replaces the all-kinds list set by the constructor with this single category.
        this.command =
                new CommandDefinition(this.command.getText(), this.language, this.command.getTimeout(),
                        new int[]{expectedStatementCategoryId});
    }

    /**
     * Executes the command.
     * 
     * @param parameters Parameters for the command
     * @return Returns a object representing the valid sent command
     * @throws InternalException Error during execution of the command
     * @throws ConnectException Connection could not be established
     * @throws DriverException Internal execution error
     */
    public synchronized ValidCommandResult executeQuery(Parameters parameters) throws InternalException,
            ConnectException, DriverException {
        // Fails before an execution id is made or the server is contacted.
        if (this.command.getText() == null) {
            throw new DriverException("No Command set yet.");
        }

        SimpleExecutionResult executionResult = null;

        try {
            // Create an execution id and execute the command.
            this.currentExecutionId = UUID.randomUUID();
            // Without parameters the execute overload that takes none is used, not an empty
            // Parameters.
            if (parameters != null) {
                executionResult =
                        this.connection.getDataSource().execute(this.command, this.connection.getCatalog(),
                                this.connection.getOptions(), parameters, this.currentExecutionId);
            } else {
                executionResult =
                        this.connection.getDataSource().execute(this.command, this.connection.getCatalog(),
                                this.connection.getOptions(), this.currentExecutionId);
            }
            // Cleared once the server returns, so a later cancel finds nothing to stop.
            this.currentExecutionId = null; // Execution completed.
            CommandResult commandResult = executionResult.getCommandResult();

            // Error in the command.
            if (!(commandResult instanceof ValidCommandResult)) {
                // Any result that is not valid is taken to be an InvalidCommandResult, and its
                // error text becomes the exception message.
                String errorMsg = ((InvalidCommandResult) commandResult).getError();
                throw new InternalException(errorMsg);
            }

            // Remember command definition analysis results
            this.validCommandDefinitionAnalysisResult =
                    (ValidCommandDefinitionAnalysisResult) ((ValidCommandResult) commandResult)
                            .getCommandDefinitionAnalysisResult();

            // The analysis stored just above is what getResultSchema and getStatementCategoryId
            // read for this command.
            return (ValidCommandResult) commandResult;

        } catch (ProtocolVersionMismatchException e) {
            // ProtocolVersionMismatchException, SSLException and UnknownHostException each become
            // an InternalException whose message names the failure.
            throw new InternalException("Protocol Version Mismatch " + e.getMessage());
        } catch (SSLException sx) {
            throw new InternalException("SSL error " + sx.getMessage());
        } catch (UnknownHostException e) {
            throw new InternalException("Unknown PI SQL DAS: " + e.getMessage());
        } catch (ConnectException connectionException) {
            // Rethrown as ConnectException so callers can tell a refused connection apart. It must
            // be caught before SocketException, its superclass, and SocketException before
            // IOException.
            throw new ConnectException(
                    "Please make sure the PI SQL DAS service is running, and you have supplied the correct port number. "
                            + connectionException.getMessage());
        } catch (SocketException e) {
            throw new InternalException(e.getMessage());
        } catch (IOException e) {
            throw new InternalException(e.getMessage());
        } finally {
            // A failed execute clears the id too, so a later cancel finds nothing to stop.
            this.currentExecutionId = null;
            // Regardless of success/issue we clean-up and close the reader
            if (executionResult != null)
                executionResult.close();
        }
    }

    /**
     * Creates a {@link Rdsa2Result} from a ValidCommandResult that contains statement results (data results, modified
     * environment context, etc) {@link ValidStatementResult}.
     * 
     * @param validCommandResult Roughly represents a result for a command definition that was validated (all
     * statement could be parsed) and will eventually produce one or more {@link ValidStatementResult} once read.
     * @return Returns the rdsaResult
     * @throws InternalException Error during execution of the command
     * @throws DriverException Internal execution error
     */
    public synchronized Rdsa2Result createRdsa2Result(ValidCommandResult validCommandResult)
            throws InternalException, DriverException {

        // The schema is read first, so a missing or invalid analysis fails before any statement
        // result is consumed.
        try {
            // Retrieve the ColumnDefinition of the ResultSet.
            ColumnDefinition[] columnsDefinition = getResultSchema();

            // Get (and throw error if needed) the first Statement Result
            IReader<StatementResult> srReader = (IReader) validCommandResult.read();
            // Only the first statement result is read; any later ones in the command are left
            // unread.
            StatementResult sResult = srReader.read();
            if (sResult instanceof InvalidStatementResult) {
                throw new InternalException(((InvalidStatementResult) sResult).getError());
            }

            // If we used 'USE', then the statement result holds the name of the new catalog.
            if (getStatementCategoryId() == CommandKind.Use.getId()) {
                // Set the new catalog database.
                connection.setCatalog(getChangedCatalog((ValidStatementResult) sResult));
            }

            // For a Use statement the single catalog row was already read above, so the returned
            // result starts after it.
            return new Rdsa2Result((ValidStatementResult) sResult, columnsDefinition);
        } catch (IOException ioException) {
            throw new InternalException("Error: " + ioException.getMessage());
        }
    }

    /**
     * Gets the number of rows affected by the command.
     * 
     * @param validCommandResult Roughly represents a result for a command definition that was validated (all
     * statement could be parsed) and will eventually produce one or more {@link ValidStatementResult} once read.
     * @return Returns the number of affected rows, or 0 for a Use statement without a response row.
     * @throws InternalException Error during execution of the command
     * @throws DriverException Internal execution error
     */
    public synchronized int getUpdateCount(ValidCommandResult validCommandResult) throws InternalException,
            DriverException {

        // Get the result and the affected row count, if there is any.
        try (Rdsa2Result rdsa2Result = createRdsa2Result(validCommandResult)) {
            // The affected-row count is expected in column 0 of the first row.
            if (rdsa2Result.next()) {

                Object rowsAffected = rdsa2Result.getObject(0);

                try {
                    // Going through toString accepts Integer, Long or String values; for example,
                    // 42L gives 42. A value like "3.0", or a count above Integer.MAX_VALUE, fails
                    // and becomes a DriverException.
                    return Integer.parseInt(rowsAffected.toString());
                } catch (Exception ex) {
                    throw new DriverException("The number of rows affected (" + rowsAffected
                            + ") is of an invalid type (" + rowsAffected.getClass().getName() + "). "
                            + ex.getMessage());
                }
            } else if (getStatementCategoryId() == CommandKind.Use.getId()) {
                // createRdsa2Result already consumed the catalog row of a Use statement, so an
                // empty result is expected here and counts as 0.
                return 0;
            }
        }
        // Reached when no row came back and the statement is not Use; the result is already closed
        // by the try-with-resources.
        throw new DriverException("Execution without response");
    }

    /**
     * Cancels the current execution on the server.
     * 
     * @throws InternalException Error during execution of the command
     */
    public void cancel() throws InternalException {
        // The id is read once, so executeQuery clearing it meanwhile cannot send a null id.
        final UUID executionId = this.currentExecutionId;
        // nothing running?
        if (executionId == null) {
            // This method is not synchronized. executeQuery holds the lock for the whole server
            // call, so a synchronized cancel would wait until the id had been cleared.
            return;
        }

        try {
            // The server is told which execution to stop by the id set in executeQuery.
            this.connection.getDataSource().cancel(executionId);
        } catch (ProtocolVersionMismatchException e) {
            throw new InternalException("Protocol Version Mismatch " + e.getMessage());
        } catch (IOException e) {
            throw new InternalException("Error: " + e.getMessage());
        } catch (CancellationErrorException e) {
            throw new InternalException("Operation could not be cancelled. " + e.getMessage());
        }
    }

    /**
     * Sets the fetch size.
     */
    public void setFetchSize(int fetchSize) {
        // does nothing at the moment
    }

    /**
     * Gets the statement category of the first statement in the command.
     * 
     * @return Returns the statement category Id.
     * @throws DriverException Internal execution error
     */
    public int getStatementCategoryId() throws DriverException {
        // Valid only after a successful executeQuery with the current text. Only the first
        // statement's category is used, even when the command holds several.
        if (this.validCommandDefinitionAnalysisResult == null) {
            throw new DriverException("No Command definition.");
        }

        // Get the statement and get the category
        return this.validCommandDefinitionAnalysisResult.getStatementAnalysisResults()[0].getStatement()
                .getCategoryId();
    }

    // ----------------------------- Private ------------------------------

    /**
     * Gets the catalog (i.e. database) that was changed by a Use statement.
     * 
     * @param sResult Statement to retrieve the catalog from
     * @return Returns the catalog the statement was run against
     * @throws InternalException Error during execution of the command
     * @throws DriverException Internal execution error
     */
    private String getChangedCatalog(ValidStatementResult sResult) throws InternalException, DriverException {
        try {
            // Reads the one row a Use statement returns; it must hold exactly one String, the new
            // catalog name.
            Object[] row = sResult.read();
            if (row.length != 1 || !(row[0] instanceof String)) {
                throw new DriverException("Use Statement problem");
            }
            return (String) row[0];
        } catch (IOException e) {
            throw new InternalException(e.getMessage());
        }
    }

    /**
     * Gets the schema of the result for the current result set.
     * 
     * @return Returns Column definitions of the result set.
     * @throws InternalException Error during execution of the command
     * @throws DriverException Internal execution error
     */
    private ColumnDefinition[] getResultSchema() throws InternalException, DriverException {
        if (this.validCommandDefinitionAnalysisResult == null) {
            throw new DriverException("No Command definition.");
        }

        // Retrieve the ColumnDefinition of the ResultSet.
        StatementAnalysisResult[] results =
                this.validCommandDefinitionAnalysisResult.getStatementAnalysisResults();
        // An empty analysis array is rejected here before indexing it.
        if (results.length < 1)
            throw new DriverException("No Schema Definition (empty StatementAnalysisResults)  ?");

        // Get the first statement and retrieve the statement result
        StatementAnalysisResult saResult = results[0];
        // Only the first statement's schema is returned. A non-valid analysis is taken to be an
        // InvalidStatementAnalysisResult.
        if (saResult instanceof ValidStatementAnalysisResult) {
            return ((ValidStatementAnalysisResult) saResult).getResultSchema();
        } else {
            String errorMsg = ((InvalidStatementAnalysisResult) saResult).getError();
            throw new InternalException(errorMsg);
        }
    }
}
