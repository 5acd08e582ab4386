package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.InternalException;

import java.util.Vector;

/**
 * Represents the RDSA 2.0 command batch.
 * Note: this class does not support Statements batches.
 */
public class Rdsa2CommandBatch {

    /**
     * Current list of queries to run.
     */
    Vector<String> queries;

    /**
     * Creates a new command batch for the RDSA 2.0 driver.
     */
    public Rdsa2CommandBatch() {
        // Vector methods are synchronized, so add and clear can be called from different threads.
        queries = new Vector<String>();
    }

    /**
     * Clears the current batch.
     */
    public void clear() {
        queries.clear();
    }

    /**
     * Adds a command to the batch.
     * 
     * @param query Command to add to the batch
     */
    public void add(String query) {
        // Queued queries stay until clear. executeBatch does not read them and returns {1} for any
        // batch, even an empty one.
        queries.add(query);
    }

    /**
     * Executes the batch.
     * 
     * @return Returns an array of integer that represents the result of the batch.
     * @throws InternalException Error during execution of the batch
     */
    public int[] executeBatch() throws InternalException {
        // The queries are not executed; a fixed result is returned.
        return new int[]{1};
    }
}
