package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.Parameters;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * Implementation of a PreparedStatement to be used with RDSA.  
 * 
 *
 */
public class PreparedStatementImpl extends StatementImpl  implements PreparedStatement {

	/**
	 * Parameter sets for this statement. setObject fills the current set, addBatch calls addSet,
	 * and every execution hands the whole object to the command.
	 */
	private Parameters paramsVector = new Parameters();
	/**
	 * Built on the first getParameterMetaData call and dropped by clearParameters.
	 */
	ParameterMetaData pmd = null;

	static final String wrongParameterIndex = "Parameter Index has to be 1 or greater ";
	static final String  wrongParameterType = "Parameter Type is not supported";

	/**
	 *  Constructor is private
	 */
	private PreparedStatementImpl(ConnectionImpl con) {
		super(con);
	}
	/**
	 * Create an instance of a PreparedStatement
	 * @param con Underlying ConnectionImpl
	 * @param query String with the SQL command
	 * @return PreparedStatement
	 */
	static PreparedStatement create(ConnectionImpl con, String query)  {
		// Any exception while creating the command makes this return null instead of throwing, so
		// callers must check the result.
		PreparedStatementImpl me = new PreparedStatementImpl(con);
		try {
			me.preparedStmt = query;
			// One command serves the statement for its lifetime; its text is set again before each
			// use (every execution and getParameterMetaData) rather than here.
			me.rdsaCommand = con.rdsaConnection.createCommand();
			me.logger.finer("Created PreparedStatement\n    " + query);
		} catch (Exception e) {
			me = null;
		}
		return me;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#addBatch()
	 */
	@Override
	public void   addBatch()  throws SQLException {
		// Only records the set; nothing is sent until executeBatch.
		paramsVector.addSet();
	}

	/**
	 * Execute Command with loaded names of points. 
	 * @return array of update counts
	 * @throws SQLException 
	 */
	@Override
	public  int[] executeBatch()  throws SQLException {
		// TODO executeBatch(): check that selections are allowed in SQL Exprs
		rdsaCommand.setCommandText(preparedStmt);
		try {
			// The whole batch goes out in one executeNonQuery call. The array always has a single
			// element holding that call's count, not one count per parameter set. The sets are
			// cleared once sent, so the next batch starts empty.
			int result = rdsaCommand.executeNonQuery(paramsVector);
			paramsVector.clear();
			return new int[]{result};
		} catch (Exception e) {
			throw new SQLException(e.getMessage(),e);
		}
	}

	/**
	 * Clear physical client parameter buffer and parameter metadata record. 
	 * @throws SQLException
	 */
	@Override
	public void   clearParameters()  throws SQLException {
		paramsVector.clear();
		// Dropping the cached metadata makes the next getParameterMetaData ask the command again.
		pmd = null;
	}

	/**
	 * Execute SQL statement (select => true, else false)
	 */
	@Override
	public boolean   execute()  throws SQLException {
		// A select is not sent here: it runs when getResultSet is called. Any other statement runs
		// now, and its count waits for getUpdateCount.
		logger.finest("Running a non-select now, a select on getResultSet()");
		if (!isSelectQuery())
			updateCount = executeUpdate();
		noMoreResults = false;
		return isSelectQuery(); // true => expect select (enables getResultSet()), false => expect int (enable getUpdateCount())
	}


	/**
	 * Create ResultSet if statement is a select statement
	 */
	@Override
	public ResultSet   executeQuery()  throws SQLException {
		logger.finest("PreparedStatement#executeQuery()");
		try {
			DataReader rd;
			rdsaCommand.setCommandText(preparedStmt);
			// With no parameter set the plain command runs, and one set is bound to it. Two or
			// more sets are refused here; only executeBatch and executeUpdate pass them on.
			if (paramsVector.getRows() == 0) {
				rd = rdsaCommand.executeReader();
			} else if (paramsVector.getRows() == 1){
				rd = rdsaCommand.executeReader(paramsVector);
			} else throw new SQLException("Multiple Parameters supported only for executeBatch()");
			return new ResultSetImpl(this, rd);
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		} 
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// Returns -1 for a select, or once the count of the update that execute ran has been
		// handed out, so a second call returns -1.
		if (isSelectQuery() || noMoreResults) return -1;
		noMoreResults = true;
		return updateCount;
	}

	/**
	 * Execute a SQL statement that does NOT return a result set (e.g. INSERT, CREATE, ... )
	 *  
	 * @return
	 * @throws SQLException
	 */
	@Override
	public int executeUpdate() throws SQLException {
		logger.finest("PreparedStatement#executeUpdate()");
		// Set before running, so a later getUpdateCount returns -1 and does not repeat the
		// command, even when this run throws.
		noMoreResults = true;
		try {
			rdsaCommand.setCommandText(preparedStmt);
			if (paramsVector.getRows() == 0) {
				return rdsaCommand.executeNonQuery();
			} else {
				// Any number of sets, one or more, goes to the command in this single call.
				return rdsaCommand.executeNonQuery(paramsVector);
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Create metadata about the results 
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		logger.finest("PreparedStatement#getMetaData()");
		// Delegates to the base statement's result set, so the metadata describes whatever that
		// returns.
		return super.getResultSet().getMetaData();
	}
	@Override
	public ParameterMetaData   getParameterMetaData()  throws SQLException 	{
		logger.finest("PreparedStatement#getParameterMetaData()");
		// Built once from the command and reused until clearParameters resets it.
		if (pmd == null) {
			rdsaCommand.setCommandText(preparedStmt);
			pmd = new ParameterMetaDataImpl(rdsaCommand.getParameterMetaData()); 
		}
		return pmd;
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
	 */
	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		logger.fine("PreparedStatement#setArray(int, java.sql.Array) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream)
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		logger.fine("PreparedStatement#setAsciiStream(int, java.io.InputStream) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		logger.fine("PreparedStatement#setAsciiStream(int, java.io.InputStream, int) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		logger.fine("PreparedStatement#setAsciiStream(int, java.io.InputStream, long) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
	 */
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		logger.fine("PreparedStatement#setBigDecimal(int, java.math.BigDecimal) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream)
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream, int) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, long)
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream, long) Not implemented yet");
	}

	/**
	 *  Blobs (Binary Large Objects) not supported
	 */
	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		logger.warning("PreparedStatement#setBlob(int, java.sql.Blob) Not implemented yet");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream)
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		logger.fine("PreparedStatement#setBlob(int, java.io.InputStream) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		logger.fine("PreparedStatement#setBlob(int, java.io.InputStream, long) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBoolean(int, boolean)
	 */
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		logger.fine("PreparedStatement#setBoolean(int, boolean) Not implemented yet");

	}

	/**
	 * Set a byte parameter value
	 * @param parameterIndex
	 * @param x
	 * @throws SQLException
	 */
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		logger.fine("PreparedStatement#setByte(int, byte) ");
		// Boxed and routed through setObject so the index check applies to every typed setter.
		setObject(parameterIndex, Byte.valueOf(x));
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBytes(int, byte[])
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		logger.warning("PreparedStatement#setBytes(int, byte[]) Not implemented yet");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader)
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		logger.warning("PreparedStatement#setCharacterStream(int, java.io.Reader): Wrong type");
		// Reader values are refused with an exception rather than dropped.
		throw new SQLException(wrongParameterType);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		logger.fine("PreparedStatement#setCharacterStream(int, java.io.Reader, int): Wrong type");
		throw new SQLException(wrongParameterType);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		logger.warning("PreparedStatement#setCharacterStream(int, java.io.Reader, long): Wrong type");
		throw new SQLException(wrongParameterType);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
	 */
	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		logger.warning("PreparedStatement#setClob(int, java.sql.Clob): Wrong type");
		throw new SQLException(wrongParameterType);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.io.Reader)
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		logger.warning("PreparedStatement#setClob(int, java.io.Reader): Wrong type");
		throw new SQLException(wrongParameterType);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		logger.warning("PreparedStatement#setClob(int, java.io.Reader, long) :Wrong type ");
		throw new SQLException(wrongParameterType);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		logger.finest("PreparedStatement#setDate(int, java.sql.Date)");
		// The date goes on as a Timestamp with the same milliseconds, so it reaches the command as
		// a timestamp. A null date fails here with a NullPointerException before setObject is
		// reached.
		setTimestamp(parameterIndex, new Timestamp(x.getTime()));

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		logger.fine("PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar) ignores Calendar");
		// The Calendar is dropped, so the result is the same as setDate without it.
		setDate(parameterIndex, x);
	}

	/**
	 * Sets the given input parameter to the given double value. 
	 * @param parameterIndex
	 * @param x
	 * @throws SQLException
	 */
	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		logger.finest("PreparedStatement#setDouble(int, double)");
		setObject(parameterIndex, new Double(x));
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setFloat(int, float)
	 */
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		logger.finest("PreparedStatement#setFloat(int, float)");
		setObject(parameterIndex, new Float(x));
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setInt(int, int)
	 */
	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		logger.finest("PreparedStatement#setInt(int, int) ");
		setObject(parameterIndex, new Integer(x));
	}

	/**
	 * Set the given input parameter to the given long value 
	 * @param parameterIndex
	 * @param x
	 * @throws SQLException
	 */
	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		logger.finest("PreparedStatement#setLong(int, long)");
		setObject(parameterIndex, new Long(x));
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader)
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		logger.fine("PreparedStatement#setNCharacterStream(int, java.io.Reader) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		logger.fine("PreparedStatement#setNCharacterStream(int, java.io.Reader, long) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNClob(int, java.sql.NClob)
	 */
	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		logger.fine("PreparedStatement#setNClob(int, java.sql.NClob) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader)
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		logger.fine("PreparedStatement#setNClob(int, java.io.Reader) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		logger.fine("PreparedStatement#setNClob(int, java.io.Reader, long) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNString(int, java.lang.String)
	 */
	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		logger.fine("PreparedStatement#setNString(int, java.lang.String) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNull(int, int)
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		logger.fine("PreparedStatement#setNull(int, int) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		logger.fine("PreparedStatement#setNull(int, int, java.lang.String) Not implemented yet");
	}

	/**
	 *  Set generic Object as parameter (Types match currently with RDSA)
	 * @param index
	 * @param x
	 * @throws SQLException
	 */
	@Override
	public void setObject(int index, Object x) throws SQLException {
		logger.finest("PreparedStatement#setObject(int, java.lang.Object) ");
		// Indexes are 1-based as in JDBC. An index of 0 or below is refused before the parameter
		// sets change; no upper bound is checked here.
		if (index <= 0) {
			logger.severe(wrongParameterIndex);
			throw new SQLException(wrongParameterIndex);
		}
		paramsVector.addObject(index, x);
		// Only a level set to exactly FINEST builds this summary; ALL, though finer, does not.
		if (logger.getLevel().intValue() == Level.FINEST.intValue()) {
			logger.finest("PreparedStatement has "+paramsVector.getCurrent().length+" elements in current paramters now, and " 
					+paramsVector.getRows()+ " parameter sets with " 
					+paramsVector.getCols()+ " parameters");
		}

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// The SQL type is ignored; the value is stored with its own Java type.
		logger.fine("PreparedStatement#setObject(int, java.lang.Object, int SQLType) ignoring SQLType");
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		// Both the SQL type and the scale or length are ignored.
		logger.info("PreparedStatement#setObject(int, java.lang.Object, int, int) Not implemented yet: fallback ");
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
	 */
	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		logger.warning("PreparedStatement#setRef(int, java.sql.Ref) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setRowId(int, java.sql.RowId)
	 */
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		logger.warning("PreparedStatement#setRowId(int, java.sql.RowId) Not implemented yet");

	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setSQLXML(int, java.sql.SQLXML)
	 */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		logger.warning("PreparedStatement#setSQLXML(int, java.sql.SQLXML) Not implemented yet");

	}

	/**
	 * Set (signed 16 bit) short 
	 * @param parameterIndex
	 * @param x
	 * @throws SQLException
	 */
	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		logger.fine("PreparedStatement#setShort(int, short) ");
		setObject(parameterIndex, new Short(x));
	}

	/**
	 * Set (String) object 
	 * @param parameterIndex
	 * @param x
	 * @throws SQLException
	 */
	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		logger.fine("PreparedStatement#setString(int, java.lang.String) ");
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
	 */
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {		
		logger.fine("PreparedStatement#setTime(int, java.sql.Time) ");
		// Unlike setDate, a Time is passed on unconverted.
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
	 */
	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		logger.fine("PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar) (Ignoring Calendar)");
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		logger.fine("PreparedStatement#setTimestamp(int, java.sql.Timestamp) ");
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		logger.fine("PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar) Ignoring Calendar");
		setObject(parameterIndex, x);
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
	 */
	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		logger.warning("PreparedStatement#setURL(int, java.net.URL) Not implemented yet");
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
	 */
	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		logger.fine("PreparedStatement#setUnicodeStream(int, java.io.InputStream, int) Not implemented yet");

	}

}
