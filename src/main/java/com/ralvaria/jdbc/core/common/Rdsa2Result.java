package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.DriverException;
import com.ralvaria.jdbc.core.common.internals.InternalException;
import com.ralvaria.relational.rdsa2.ColumnDefinition;
import com.ralvaria.relational.rdsa2.ValidStatementResult;

import java.io.IOException;
import java.util.Locale;

/**
 * Rdsa result reader for a JDBC driver.
 */
public class Rdsa2Result implements AutoCloseable {

    // Fields
    private ValidStatementResult reader;
    /**
     * Null until the first next() that returns true; getObject throws until then.
     */
    private Object[] row;
    private ColumnDefinition[] columnsDefinition;

    /**
     * Base constructor, where sr is the statement result to consume, and the column definition.
     * This ctor is called from Rdsa2Command.
     * 
     * @param sr StatementResult to consume
     * @param columnsInfo Columns definition
     */
    Rdsa2Result(ValidStatementResult sr, ColumnDefinition[] columnsInfo) {
        this.reader = sr;
        this.row = null;
        this.columnsDefinition = columnsInfo;
    }

    /**
     * Closes the readers.
     */
    @Override
    public void close() {
        // Closes the underlying statement result; getUpdateCount and verifyConnectivity call this
        // through try-with-resources.
        this.reader.close();
    }

    /**
     * Returns an object from the current row.
     * 
     * @param col Column index to retrieve data from
     * @return Returns an object from the current row
     * @throws DriverException Internal error executing a command
     */
    public Object getObject(int col) throws DriverException {
        // Indexes here are zero-based, unlike JDBC's one-based column numbers.
        if (this.row == null) {
            throw new DriverException("No row data available");
        }
        if (col < 0 || col >= this.row.length) {
            throw new DriverException("Invalid column index");
        }
        return this.row[col];
    }

    /**
     * Returns the ResultSet schema.
     * 
     * @return Returns the ResultSet schema
     */
    public ColumnDefinition[] getResultSchema() {
        return this.columnsDefinition;
    }

    /**
     * Reads a row from the result set.
     * 
     * @return Returns whether we can move next in the result set
     * @throws InternalException Internal error executing a command
     */
    public boolean next() throws InternalException {
        try {
            // The processing error is checked only once the reader is at its end; an empty error
            // means the rows ran out normally. Locale.ROOT keeps the match independent of the
            // default locale.
            if (reader.isAtEnd()) {
                String error = reader.getProcessingError();
                // A cancellation ends the result set without an error.
                if (error.isEmpty() || error.toLowerCase(Locale.ROOT).contains("cancel"))
                    return false;
                else
                    throw new InternalException("An error occurred in the result set: "
                            + reader.getProcessingError());
            }

            // Each call replaces the previous row.
            row = reader.read();
            return true;
        } catch (IOException e) {
            throw new InternalException(e.getMessage());
        }
    }

    /**
     * Sets the fetch size.
     */
    public void setFetchSize(int fetchSize) {
        // does nothing at the moment
    }
}
