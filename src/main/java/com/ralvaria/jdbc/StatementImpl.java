/*
 * Adapts an RDSA Command to java.sql.Statement. execute stores the text in preparedStmt and clears
 * noMoreResults. A text starting with "SELECT " is run later by getResultSet through executeQuery,
 * while any other text runs at once through executeUpdate and its count waits in updateCount for
 * getUpdateCount. These fields, read also by getMoreResults, track the single pending result, and
 * executeQuery and getUpdateCount set noMoreResults again to consume it. Batch calls swap
 * rdsaCommand for a CommandBatch, and close destroys whichever command is current.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.Command;
import com.ralvaria.rdsa.CommandBatch;
import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.RdsaException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * The PI JDBC class implementing <b>java.sql.Statement</b>
 *
 */
public class StatementImpl implements Statement
{
	private static String INVALID_STATE = "Invalid State: call execute(query) first! ";
	protected  Logger logger;

	int type, concur, holdability, maxRows;
    String preparedStmt, cursorName =  null;
    Command rdsaCommand;
    /**
     * True when no result is pending; it starts true, and execute is the only method that sets it
     * false.
     */
    boolean noMoreResults;
    /**
     * Row count of the last non-select text run by execute, handed out once by getUpdateCount.
     */
    int updateCount;
    ResultSet openResultSet;

    private ConnectionImpl myConnection;

    private StatementImpl(ConnectionImpl con, int type, int concur, int holdability)
    {
        myConnection = con;
        this.type = type;
        this.concur = concur;
        this.holdability = holdability;
        this.maxRows = 0;
    	this.noMoreResults = true;
    	this.logger = con.getLogger();
    }


    /**
     * Builds the statement and asks the connection for an RDSA command. Any failure is swallowed
     * and null is returned, so callers must check for null; the error is logged only if the
     * constructor had already succeeded.
     */
    static Statement create(ConnectionImpl con, int type, int concur, int holdability)
    {
        StatementImpl me = null;
        try
        {
            me = new StatementImpl(con, type, concur, holdability);
            me.rdsaCommand = con.rdsaConnection.createCommand();
            return me;
        }
        catch(Exception e)
        {
        	if (me != null && me.logger != null)
        		me.logger.severe(e.getMessage());
        	return null;
        }
    }

    // A statement without an RDSA command
    StatementImpl(ConnectionImpl con)
    {
        // With this constructor rdsaCommand stays null: cancel and close do nothing,
        // getMoreResults throws, and executeQuery or executeUpdate fail with a SQLException, while
        // getCommandBatch creates a batch on demand.
        this.myConnection = con;
        this.type = ResultSet.TYPE_FORWARD_ONLY;
        this.concur = ResultSet.CONCUR_READ_ONLY;
        this.noMoreResults = true;
    	this.logger = con.getLogger();
    }

    private void closeResultSet()
    {
          // A failure while closing is ignored so that the field below is cleared in every case.
          try
          {
          	if (openResultSet != null)
          		openResultSet.close();
          }
          catch (SQLException ignoreMe) {}
          openResultSet = null;
    }

	@Override
	public void cancel() throws SQLException
	{
		logger.fine("Statement#cancel() ");
		if (rdsaCommand != null)
			rdsaCommand.cancel();
	}

	private CommandBatch getCommandBatch()
	{
		// Creates the batch lazily when no command exists, as for a statement built without one.
		if (rdsaCommand == null)
			rdsaCommand = myConnection.rdsaConnection.createCommandBatch();
		// A plain Command is destroyed before the CommandBatch takes its place; both branches
		// leave a CommandBatch in the field, so the cast below holds.
		if (!(rdsaCommand instanceof CommandBatch))
		{ // -- tear down current command and stand up a new one
			rdsaCommand.destroy();
			rdsaCommand = myConnection.rdsaConnection.createCommandBatch();
		}
		return (CommandBatch) rdsaCommand;
	}


	@Override
	public void clearBatch() throws SQLException
	{
		getCommandBatch().clear();
	}

	@Override
	public void addBatch(String query) throws SQLException
	{
		// Prepared statements reject a query text here; only plain statements add texts to the
		// batch.
		if (this instanceof PreparedStatementImpl)
			throw new SQLException("PreparedStatement.AddBatch() does support multiple parameter sets, but just one query");
		else
			getCommandBatch().addCommand(query);
	}

	@Override
	public int[] executeBatch() throws SQLException
	{
		// Checked before getCommandBatch, which would otherwise create an empty batch and run it
		// instead of reporting the missing addBatch calls.
		if (!(rdsaCommand instanceof CommandBatch))
		{
			logger.severe("Statement#executeBatch() -- BatchUpdate requires AddBatch()");
			throw new SQLException ("executeBatch requires AddBatch() first");
		}

		try
		{
			return getCommandBatch().executeBatch();
		}
		catch(RdsaException x)
		{
			throw new SQLException(x.getMessage(), x);
		}
	}

	@Override
	public void clearWarnings() throws SQLException
	{

	}

	@Override
	public void close() throws SQLException
	{
		// Nulling the field makes a second close a no-op, but afterwards getMoreResults reports
		// INVALID_STATE and executeQuery or executeUpdate fail with a SQLException.
		if (rdsaCommand != null)
		{
			rdsaCommand.destroy();
			rdsaCommand = null;
		}
	}

	/**
	 * The text is stored and one result is marked as pending. A select runs later, when
	 * getResultSet() fetches it; any other statement runs here and getUpdateCount() hands on its
	 * count.
	 */
	@Override
	public boolean execute(String query) throws SQLException
	{
		logger.finer("Setting the PreparedStatement");
		preparedStmt = query;
		// The update runs now because getResultSet only reruns the text as a query; for example
		// "DELETE FROM t" runs here and execute returns false.
		if (!isSelectQuery())
			updateCount = executeUpdate(query);
		// Must follow executeUpdate, which sets noMoreResults to true; in the other order the
		// count would never reach getUpdateCount. Trace: execute("SELECT a FROM t") returns true,
		// getResultSet runs it and sets the flag, then getMoreResults is false and a second
		// getResultSet gives null.
		noMoreResults = false;
		return isSelectQuery();
	}


	protected boolean isSelectQuery()
	{
		if (preparedStmt == null)
			return false;
		// Texts shorter than 8 characters never count as selects, and the check keeps the
		// 7-character substring below in range. Example: "SELECT *" has 8 characters and matches,
		// as does "select x" since case is ignored, but " SELECT a" with a leading space or
		// "SELECT\n*" does not and runs as an update.
		if (preparedStmt.length() < 8)
			return false;
		return preparedStmt.substring(0,7).equalsIgnoreCase("SELECT ");
	}

	@Override
	public boolean execute(String query, int autoGeneratedKeys) throws SQLException
	{
    	logger.info("Statement#execute(java.lang.String, int)");
		// Generated keys not supported: only NO_GENERATED_KEYS is accepted
    	if (autoGeneratedKeys == Statement.NO_GENERATED_KEYS)
		  return execute(query);
    	throw new SQLFeatureNotSupportedException();
	}

	@Override
	public boolean execute(String query, int[] columnIndexes) throws SQLException
	{
		logger.info("Statement#execute(java.lang.String, int[]) -- not supported");
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public boolean execute(String query, String[] colNames) throws SQLException
	{
		logger.severe("Statement#execute(java.lang.String, java.lang.String[]) -- not supported");
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public ResultSet executeQuery(String query) throws SQLException
	{
		// TODO: Handle options like Updatable that now get ResultSets blindly ..
       try
       {
    	   // Drops any result set this statement still holds before the command gets new text.
    	   closeResultSet();
    	   rdsaCommand.setCommandText(query);
    	   logger.finest("executeQuery(" + query + ")");
           // Once the reader is obtained, the flag is set below to consume the pending result, so
           // a later getResultSet returns null; if the read throws, the flag keeps its value.
           DataReader rd = rdsaCommand.executeReader();
           // TODO: statement batches are not considered here

           noMoreResults = true;
           return new ResultSetImpl(this, rd);
       }
       catch(Exception e)
       {
    	   // Every failure, including a null command, becomes a SQLException that keeps the
    	   // original as its cause.
    	   throw new SQLException(e.getMessage(), e);
       }
	}


	@Override
	public int executeUpdate(String query) throws SQLException
	{
		// Set before the null check, so even a rejected call clears a result left pending by
		// execute.
		noMoreResults = true;
        if (query == null)
            throw new SQLException("Invalid (null) query ! ");
     	try
 		{
        	rdsaCommand.setCommandText(query);
        	return rdsaCommand.executeNonQuery();
 		}
 		catch(Exception e)
 		{
 			throw new SQLException(e.getMessage());
 		}
	}

	@Override
	public int executeUpdate(String query, int autoGeneratedKeys) throws SQLException
	{
		logger.info("Statement#executeUpdate(java.lang.String, int) -- not implemented yet");
		return 0;
	}

	@Override
	public int executeUpdate(String query, int[] columnIndexes) throws SQLException
	{
		logger.info("Statement#executeUpdate(java.lang.String, int[]) -- not implemented yet");
		return 0;
	}

	@Override
	public int executeUpdate(String query, String[] columnNames) throws SQLException
	{
    	logger.info("Statement#executeUpdate(java.lang.String, java.lang.String[]) -- not implemented yet");
		return 0;
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return myConnection;
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		logger.warning("Statement#getFetchDirection() -- FORWARD is the only implemented value");
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		logger.info("Statement#getFetchSize() -- not implemented yet");
		return 0;
	}


	@Override
	public ResultSet getGeneratedKeys() throws SQLException
	{
		logger.info("Statement#getGeneratedKeys() -- not implemented yet");
		return null;
	}

	@Override
	public int getMaxFieldSize() throws SQLException
	{

		logger.info("Statement#getMaxFieldSize() -- not implemented yet");
		return 0;
	}

	@Override
	public int getMaxRows() throws SQLException
	{
		return maxRows;
	}

	@Override
	public boolean getMoreResults() throws SQLException
	{
		logger.finest("Statement#getMoreResults() -- true only before first ResultSet");
		// A closed statement, or one built without a command, fails here instead of reporting
		// false.
		if (rdsaCommand == null)
			throw new SQLException(INVALID_STATE);
		// True from execute until executeQuery, executeUpdate or a counting getUpdateCount sets
		// the flag again.
		if (noMoreResults)
			return false;
		return true;
	}


	@Override
	public boolean getMoreResults(int current) throws SQLException
	{
    	logger.warning("Statement#getMoreResults(int) -- arg not really considered ");
		return getMoreResults();
	}

	@Override
	public int getQueryTimeout() throws SQLException
	{
		logger.info("Statement#getQueryTimeout() -- not implemented yet");
		return 0;
	}

	@Override
	public ResultSet getResultSet() throws SQLException
	{
		// Checked first, so a statement that was never given text fails even when no result is
		// pending.
		if (preparedStmt == null)
			throw new SQLException(INVALID_STATE);
        if (noMoreResults)
            return null;
		// The deferred select runs here; executeQuery then sets noMoreResults, so only the first
		// call after execute returns rows.
		return executeQuery(preparedStmt);
	}

	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		logger.info("Statement#getResultSetConcurrency() -- not implemented yet");
		//TODO return concur? Not so simple: defaults
		return 0;
	}

	@Override
	public int getResultSetHoldability() throws SQLException
	{
		//TODO: we could (should) define this for real at construction time
		logger.info("Statement#getResultSetHoldability() -- not implemented yet");
		return 0;
	}

	@Override
	public int getResultSetType() throws SQLException
	{
		logger.info("Statement#getResultSetType() -- not implemented yet");
		return 0;
	}

	/**
	 * -1 for a SELECT or when nothing is pending. Otherwise the count of the update that execute()
	 * ran is handed on once and the flag cleared, so a second call gives -1.
	 */
	@Override
	public int getUpdateCount() throws SQLException
	{
		// The select test comes first, so a pending SELECT keeps its result for getResultSet
		// instead of being consumed here.
		if (isSelectQuery() || noMoreResults)
			return -1;
        if (preparedStmt == null)
            throw new SQLException(INVALID_STATE);
        noMoreResults = true;
		return updateCount;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		logger.finest("Statement#getWarnings() -- no warnings in PI JDBC");
		return null;
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		logger.info("Statement#isClosed() -- not implemented yet");
		return false;
	}

	@Override
	public boolean isPoolable() throws SQLException
	{
		logger.finest("Statement#isPoolable() -- not supported in PI JDBC");
		return false;
	}

	@Override
	public void setCursorName(String name) throws SQLException
	{
		logger.warning("Statement#setCursorName(java.lang.String) -- not really supported in PI JDBC");
		cursorName = name;
	}


	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		logger.info("Statement#setEscapeProcessing(boolean) -- not implemented yet");
	}


	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		logger.finest("StatementImpl.setFetchsize() -- dummy");
		// REVERSE is logged at severe level and otherwise ignored; no direction value raises an
		// exception.
		if (direction == ResultSet.FETCH_REVERSE)
		{
			logger.severe("Statement#setFetchDirection(REVERSE) -- not implemented");
			return;
		}
		if( direction == ResultSet.FETCH_UNKNOWN || direction == ResultSet.FETCH_FORWARD)
			logger.finest(direction + " Value ignored");
	}

	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		logger.info("Statement#setFetchSize(int) -- not implemented yet");
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
		logger.info("Statement#setMaxFieldSize(int) -- not implemented yet");
	}

	@Override
	public void setMaxRows(int rows) throws SQLException
	{
		// Zero is accepted; a negative value raises a SQLException and leaves the previous limit.
		if (rows >= 0)
			maxRows = rows;
		else
			throw new SQLException("maxRows invalid");
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException
	{
		logger.info("Statement#setPoolable(boolean) -- not implemented yet");
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
		logger.info("Statement#setQueryTimeout(int) -- not implemented yet");
	}

	@Override
	public boolean isWrapperFor(Class<?> cls) throws SQLException
	{
		try
		{
			logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Statement ");
			// True when cls is StatementImpl or any of its supertypes, such as Statement, Wrapper
			// or Object; a null argument fails inside the try and returns as a SQLException.
			return cls.isAssignableFrom(StatementImpl.class);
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
	public void closeOnCompletion() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("closeOnCompletion() JDBC4.1 methods not yet implemented");
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException
	{
		return false;
	}

}
