/*
 * Adapts a forward-only, read-only row reader (Rdsa2Result) to the JDBC ResultSet interface, and
 * leaves column metadata to subclasses through createResultSetMetaData. The cursor moves only
 * through next(), which advances the reader and keeps the beforeFirst, afterLast and curRow fields
 * in step. That lets the position queries and getRow answer without asking the reader. Every value
 * getter goes through getObject(int), which checks state, reads the zero-based reader column and
 * stores the value in the shared lastReadValue field; the typed getters then convert that field,
 * and wasNull reports on it. Name-based getters resolve the label with findColumn first. The
 * reader reference also serves as the open flag: close() sets it to null, most methods test
 * isClosed() first, and scrolling, updating and many stream or LOB accessors throw instead of
 * working.
 */
package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.DriverException;
import com.ralvaria.jdbc.core.common.internals.InternalException;
import com.ralvaria.relational.TimePeriod;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The abstract implementation of {@link java.sql.ResultSet}.
 * This class contains common methods that work with Rdsa2Result to populate ResultSet.
 *
 */
public abstract class ResultSetImpl implements ResultSet
{

	/**
	 * Source-class name passed to logger.entering by the getters, so trace records name this class
	 * even when a subclass instance is running.
	 */
	private static final String CLASS_NAME = ResultSetImpl.class.getName();
	/**
	 * Set by next() once the reader reports no further row, or at construction when there is no
	 * reader. When beforeFirst is still true at the same time, it marks a set that never produced
	 * a row.
	 */
	boolean afterLast = false;         // Is the cursor after the last row?
	/**
	 * Cleared only by the first successful next(). It stays true for a set with no rows, which is
	 * how isAfterLast tells an exhausted set from an empty one.
	 */
	boolean beforeFirst = true;        // Is the cursor before the first row?
	/**
	 * Zero-based index of the current row. It starts at -1 so the first successful next() makes it
	 * 0, and it does not advance when next() runs off the end, so it keeps the last row's index.
	 */
	int curRow;                        // Holds the current row number
	
	/**
	 * Holds the last value read by one of the getters, or null if that field was null.
	 */
	Object lastReadValue = null;	
	/**
	 * Taken from the parent statement, or passed in directly for the empty set; used for tracing
	 * and for the warnings logged by unsupported or lossy calls.
	 */
	Logger logger;
		
	/**
	 * Row source whose nullness is the closed flag: isClosed() tests only this field, and close()
	 * sets it to null.
	 */
	private Rdsa2Result rdsa2Result;
	/**
	 * Supplies the prefix of every exception message, along with the type, concurrency,
	 * holdability and fetch direction this set reports.
	 */
	private StatementImpl parentStatement; // The statement that created this ResultSet
	
	/**
	 * Builds a set positioned before the first row. A null reader yields a set that is empty and,
	 * because isClosed() tests the reader, already reports itself closed. The statement must not
	 * be null because the logger and every later error prefix come from it.
	 */
	protected ResultSetImpl(StatementImpl stmt, Rdsa2Result reader) throws DriverException {
		if (stmt == null) {
			throw new DriverException("The statement cannot be null.");
		}
		
		parentStatement = stmt;
		logger = parentStatement.getLogger();
		
		// The level check keeps the query-string concatenation from running when FINEST logging is
		// off.
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Creating result set for : " + parentStatement.queryString);
		}
		
		rdsa2Result = reader;
		beforeFirst = true;
		// With no reader, afterLast and beforeFirst are both true, the combination that next()
		// treats as empty and answers with false.
		if (reader == null)
		{
			afterLast = true;
			curRow = -1;
		}	
		else
			curRow = -1;

	}

	// Creates an empty result set that has no parent statement
	ResultSetImpl(Logger log) throws DriverException {
		// The logger is required because every method here logs through it. The reader stays null,
		// so this set reports closed from the start and next() returns false through its empty
		// case.
		if (log == null) {
			throw new DriverException("The logger cannot be null.");
		}		
		logger = log;
		parentStatement = null;
		rdsa2Result = null;
		beforeFirst = true;

		afterLast = true;
		curRow = -1;		
	}
	
	/**
	 * Package access to the live reader for related driver classes; it returns null once the set
	 * is closed or if it never had a reader.
	 */
	Rdsa2Result getRdsa2Result() {
		return rdsa2Result;
	}	
	
	/**
	 * Returns the creating statement, or null for a set built from a logger alone.
	 */
	StatementImpl getParentStatement() {
		return parentStatement;
	}	
	
	/**
	 * Supplies column metadata. It is called anew on each getMetaData() and therefore on each
	 * findColumn() lookup, so any caching is up to the subclass.
	 */
	protected abstract ResultSetMetaData createResultSetMetaData();

	/**
	 * absolute, afterLast, beforeFirst and first all throw a plain SQLException, since the set can
	 * move only forward through next().
	 */
	@Override
	public boolean absolute(int row) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public void afterLast() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public void beforeFirst() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public boolean first() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	/**
	 * Advances one row. With a two-row reader, the first call sets curRow to 0, clears beforeFirst
	 * and returns true. The second sets curRow to 1, and the third gets false from the reader,
	 * sets afterLast and returns false with curRow still 1. Later calls return false without
	 * touching the reader.
	 */
	@Override
	public boolean next() throws SQLException
	{	
		// A set made without a reader, which also has no parent statement when made from a logger
		// alone, counts as closed but is empty, so it returns false below instead of throwing.
		if (isClosed() && !(beforeFirst && afterLast)) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// This message is logged at info level on every call to next() for an empty set, not only
		// the first.
		if (beforeFirst && afterLast)
		{
			logger.info("The result set is empty.");
		}
		// Once the cursor is past the end, the reader is not asked again, so repeated calls keep
		// returning false.
		if (afterLast) {
    		return false;
    	}
    	
		try {
			// afterLast is taken straight from the reader's answer. A reader that yields no row on
			// the very first call therefore leaves both flags true, and the set counts as empty
			// from then on.
			afterLast = !rdsa2Result.next();
	    	if (!afterLast)
	    	{
	    		curRow++;
	    		// beforeFirst is cleared only here, so isAfterLast can become true only after at
	    		// least one row was read.
	    		beforeFirst = false;
	    	}
	    	return !afterLast;
		} catch (InternalException e) {
			// Reader failures are rewrapped without the driver prefix. The flags keep their prior
			// values because the assignment above never completed.
			throw new SQLException(e.getMessage());
		}

	}

	/**
	 * last() is rejected like the other positioning calls.
	 */
	@Override
	public boolean last() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public boolean isBeforeFirst() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// False for an empty set because afterLast is then true, even though beforeFirst never
		// cleared. It is true only before the first successful next().
		boolean isBeforeFirst = !afterLast && beforeFirst;
		logger.finest("isBeforeFirst returns " + isBeforeFirst);
		return isBeforeFirst;
	}

	@Override
	public boolean isFirst() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// curRow reaches 0 only on the first successful next(). The afterLast test excludes the
		// state past the end, where curRow is still 0 for a one-row set.
		boolean isFirst = !afterLast && curRow == 0;
		logger.finest("isFirst() returns " + isFirst);
		return isFirst;
	}

	/**
	 * Unlike the other forward-only navigation methods, isLast throws
	 * SQLFeatureNotSupportedException rather than a plain SQLException.
	 */
	@Override
	public boolean isLast() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public boolean isAfterLast() throws SQLException
	{

		logger.entering(CLASS_NAME, "isAfterLast");
		
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// Requires that at least one row was read. For an empty set beforeFirst stays true, so the
		// answer is false, as it is for a set not yet started.
		boolean isAfterLast = afterLast && !beforeFirst;
		logger.finest("isBeforeFirst returns " + isAfterLast);
		return isAfterLast;
	}

	@Override
	public int getRow() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// Reports the one-based position: after the first successful next() curRow is 0 and this
		// returns 1. Before the first row, on an empty set, or past the end, it returns 0.
		if (beforeFirst || afterLast)
			return 0;
    	else
    		return curRow + 1;
	}

	/**
	 * Central read path for every value getter. The checks run in the order closed, index, reader,
	 * past-end; the one-based JDBC index is then shifted to the reader's zero-based one, so column
	 * 3 reads reader slot 2. The result is stored in lastReadValue, which the typed getters
	 * convert and wasNull inspects.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}
		
		// Only the lower bound is checked here; an index above the column count is passed on to
		// the reader.
		if (columnIndex <= 0)
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Column index invalid.");
		
		if (rdsa2Result == null)
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " No reader open.");
		
		// Reading after next() has returned false is rejected here, before the reader is touched.
		if (afterLast)
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Reader moved beyond last row.");
			
		try {
			// If the reader throws, lastReadValue keeps the value of the previous read, since this
			// assignment never happens.
			lastReadValue = rdsa2Result.getObject(columnIndex-1);
			// TimePeriod values are handed out in their string form, so callers of getObject and
			// the typed getters see a String, never a TimePeriod.
			if (lastReadValue instanceof TimePeriod) {
				lastReadValue = lastReadValue.toString();
			}
			return lastReadValue;
		} catch (DriverException e) {
			// The DriverException message is kept, with the driver prefix added in front.
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " " + e.getMessage());
		}
		
	}

	/**
	 * The label is resolved through findColumn, so an unknown label fails there before any read.
	 */
	@Override
	public Object getObject(String columnLabel) throws SQLException
	{
		logger.entering(CLASS_NAME, "getObject", columnLabel);
		
		return getObject(findColumn(columnLabel));
	}

	/**
	 * Linear, case-insensitive scan of the column names from index 1. With duplicate names the
	 * lowest index wins: for columns ID, Name, name, a search for "NAME" returns 2. A null name
	 * matches nothing and ends in the not-found exception, and each call fetches a fresh metadata
	 * object.
	 */
	@Override
	public int findColumn(String name) throws SQLException
	{
    	if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
    	
		ResultSetMetaData md = getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			if (md.getColumnName(i).equalsIgnoreCase(name))
				return i;
		}
		// column name isn't in the table
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Column name \"" + name + "\" not found in the table."); 
	}

	/**
	 * The type map is ignored, so user-defined type mappings never apply; the plain getObject(int)
	 * result is returned after a warning.
	 */
	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		logger.warning("ResultSet#getObject(int, Map<String, Class<?>>) ignores type map");		
		return getObject(columnIndex);
	}

	/**
	 * Resolves the label, then ignores the map just as the index form does.
	 */
	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
	{
		return getObject(findColumn(columnLabel), map);
	}

	/**
	 * Any non-null value is rendered with String.valueOf, so Integer 7 gives "7" and a TimePeriod
	 * gives the string getObject already made. SQL NULL gives null.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getString", columnIndex);
		
		// The return value is discarded, and the result is read back from lastReadValue, which
		// getObject has just set; every typed getter below follows this pattern.
		getObject(columnIndex);
		return lastReadValue == null ? null : String.valueOf(lastReadValue);
	}

	/**
	 * Each label-based getter resolves the name with findColumn on every call, which means a
	 * metadata scan per value read.
	 */
	@Override
	public String getString(String columnLabel) throws SQLException
	{
		return getString(findColumn(columnLabel));
	}

	/**
	 * Returns a Boolean directly. String and the integral types map only when their text is
	 * exactly "0" or "1": Long 1 gives true and String "0" gives false, while Integer 2, String
	 * "true" or any Double fall through to the exception.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getBoolean", columnIndex);
		
		getObject(columnIndex);
		// SQL NULL maps to false, as the JDBC primitive getters require; wasNull() then tells it
		// apart from a stored false.
		if (lastReadValue == null)
			return false;
		
		if (lastReadValue instanceof Boolean)
		{
			return (Boolean)lastReadValue;
		}
		else if (lastReadValue instanceof String ||
				 lastReadValue instanceof Byte   ||
				 lastReadValue instanceof Short  ||
				 lastReadValue instanceof Integer||
				 lastReadValue instanceof Long)
		{
			if (lastReadValue.toString().equals("0"))
				return false;
			else if (lastReadValue.toString().equals("1"))
				return true;
		}
		// Reached both for unsupported types and for supported types whose text is neither "0" nor
		// "1"; the message names the value's Java class.
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
				+ lastReadValue.getClass().getName() + " cannot be retrieved via getBoolean(int), use the correct getter.");
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return getBoolean(findColumn(columnLabel));
	}

	/**
	 * Only a Byte is returned directly. Anything else goes through its toString and
	 * Byte.parseByte, so Integer 12 gives 12, but Integer 300, Double 1.0 (text "1.0") or String
	 * "abc" end in an SQLException. The fallback logs a warning first, even when the parse
	 * succeeds.
	 */
	@Override
	public byte getByte(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getByte", columnIndex);
		
		getObject(columnIndex);
		// NULL yields 0; callers distinguish it from a stored 0 with wasNull().
		if (lastReadValue == null)
			return 0;
		
		if (lastReadValue instanceof Byte)
		{
			return (Byte)lastReadValue;
		}
		else
		{
			logger.warning("Last resort casting " + lastReadValue.getClass().getName() + " to byte in col " + columnIndex);
			
			try
			{
				return Byte.parseByte(lastReadValue.toString());
			}
			catch (NumberFormatException nFEx)
			{
				throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
						+ lastReadValue.getClass().getName() + " cannot be retrieved via getByte(int), use the correct getter.");
			}
		}
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException
	{
		return getByte(findColumn(columnLabel));
	}

	/**
	 * Integer, Short and Byte widen without loss, and other types parse their string form. Long 5
	 * gives 5, while Long 3000000000 exceeds the int range, fails Integer.parseInt and is reported
	 * as an SQLException instead of wrapping around.
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getInt", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return 0;
		
		if (lastReadValue instanceof Integer)
		{
			return (Integer)lastReadValue;
		}
		else if (lastReadValue instanceof Short)
		{
			return (Short)lastReadValue;
		}
		else if (lastReadValue instanceof Byte)
		{
			return (Byte)lastReadValue;
		}
		else
		{
			logger.warning("Last resort casting " + lastReadValue.getClass().getName() + " to int in col " + columnIndex);
			
			try
			{
				return Integer.parseInt(lastReadValue.toString());
			}
			catch (NumberFormatException nFEx)
			{
				throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
						+ lastReadValue.getClass().getName() + " cannot be retrieved via getInt(int), use the correct getter.");
			}
		}
	}

	@Override
	public int getInt(String columnLabel) throws SQLException
	{
		return getInt(findColumn(columnLabel));
	}

	/**
	 * Long, Integer, Short and Byte widen directly. A Double 2.0 falls back to parsing "2.0",
	 * which Long.parseLong rejects, so it ends in an SQLException even though it is whole.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getLong", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return 0;
		
		if (lastReadValue instanceof Long)
		{
			return (Long)lastReadValue;
		}
		else if (lastReadValue instanceof Integer)
		{
			return (Integer)lastReadValue;
		}
		else if (lastReadValue instanceof Short)
		{
			return (Short)lastReadValue;
		}
		else if (lastReadValue instanceof Byte)
		{
			return (Byte)lastReadValue;
		}
		else
		{
			logger.warning("Last resort casting " + lastReadValue.getClass().getName() + " to long in col " + columnIndex);
			
			try
			{
				return Long.parseLong(lastReadValue.toString());
			}
			catch (NumberFormatException nFEx)
			{
				throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
						+ lastReadValue.getClass().getName() + " cannot be retrieved via getLong(int), use the correct getter.");
			}
		}
	}

	@Override
	public long getLong(String columnLabel) throws SQLException
	{
		return getLong(findColumn(columnLabel));
	}

	/**
	 * Float passes through. Double is narrowed after a warning, so 0.1 becomes the nearest float
	 * and values beyond the float range become infinity. Other types parse their text, so Integer
	 * 7 yields 7.0f and String "1e3" yields 1000.0f.
	 */
	@Override
	public float getFloat(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getFloat", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return 0;
		
		if (lastReadValue instanceof Float)
		{
			return (Float)lastReadValue;
		}
		else if (lastReadValue instanceof Double)
		{
			logger.warning("Possible accuracy loss casting double to float in col " + columnIndex);
			return ((Double)lastReadValue).floatValue();
		}
		else
		{
			logger.warning("Last resort casting " + lastReadValue.getClass().getName() + " to float in col " + columnIndex);
			
			try
			{
				return Float.parseFloat(lastReadValue.toString());
			}
			catch (NumberFormatException nFEx)
			{
				throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
						+ lastReadValue.getClass().getName() + " cannot be retrieved via getFloat(int), use the correct getter.");
			}
		}
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException
	{
		return getFloat(findColumn(columnLabel));
	}

	/**
	 * Double passes through and Float widens exactly. Integral and other types go through
	 * Double.parseDouble on their text, so Long 10 gives 10.0, and String " 2.5 " gives 2.5
	 * because parseDouble ignores surrounding whitespace.
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getDoule", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return 0;
		
		if (lastReadValue instanceof Double)
		{
			return (Double)lastReadValue;
		}
		else if (lastReadValue instanceof Float)
		{
			return (Float)lastReadValue;
		}
		else
		{
			logger.warning("Last resort casting " + lastReadValue.getClass().getName() + " to double in col " + columnIndex);
			
			try
			{
				return Double.parseDouble(lastReadValue.toString());
			}
			catch (NumberFormatException nFEx)
			{
				throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
						+ lastReadValue.getClass().getName() + " cannot be retrieved via getDouble(int), use the correct getter.");
			}
		}

	}

	@Override
	public double getDouble(String columnLabel) throws SQLException
	{
		return getDouble(findColumn(columnLabel));
	}

	/**
	 * Only a Short is returned directly. Even a Byte takes the parse path, so Byte 5 returns 5 but
	 * logs the last-resort warning, while Integer 40000 fails Short.parseShort and raises an
	 * SQLException.
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getShort", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return 0;
		
		if (lastReadValue instanceof Short)
		{
			return (Short)lastReadValue;
		}
		else
		{
			logger.warning("Last resort casting " + lastReadValue.getClass().getName() + " to short in col " + columnIndex);
			
			try
			{
				return Short.parseShort(lastReadValue.toString());
			}
			catch (NumberFormatException nFEx)
			{
				throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
						+ lastReadValue.getClass().getName() + " cannot be retrieved via getShort(int), use the correct getter.");
			}
		}
		
	}

	@Override
	public short getShort(String columnLabel) throws SQLException
	{
		return getShort(findColumn(columnLabel));
	}

	/**
	 * A Timestamp is tested first and returned as the same object, keeping its nanoseconds. A
	 * java.sql.Date or any other java.util.Date becomes a new Timestamp with the same epoch
	 * milliseconds, and strings and numbers are not converted but raise an SQLException.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getTimestamp", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return null;
		
		if (lastReadValue instanceof Timestamp)
		{
			return (Timestamp)lastReadValue;
		}
		else if (lastReadValue instanceof Date)
		{
			// java.sql.Date is itself a java.util.Date, so this branch and the next produce the
			// same result.
			return new Timestamp(((Date)lastReadValue).getTime());
		}
		else if (lastReadValue instanceof java.util.Date)
		{
			return new Timestamp(((java.util.Date)lastReadValue).getTime());
		}
		else
		{
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
					+ lastReadValue.getClass().getName() + " cannot be retrieved via getTimestamp(int), use the correct getter.");
		}
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel));
	}

	/**
	 * The Calendar is ignored with a warning, so values are not shifted into the calendar's time
	 * zone; the getTime and getDate Calendar forms behave the same way.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		logger.warning("ResultSet#getTimestamp(int, Calendar) ignores Calendar");
		return getTimestamp(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel), cal);
	}

	/**
	 * A Duration is read as milliseconds since the epoch, so a 90-minute Duration becomes a Time
	 * of 5,400,000 ms, which shows as 01:30 only when the default time zone is UTC. Any
	 * java.util.Date, including Timestamp and java.sql.Date, keeps its full epoch milliseconds,
	 * date part included. Both conversions log a warning that points to getObject(int).
	 */
	@Override
	public Time getTime(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getTime", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return null;
		
		if (lastReadValue instanceof Duration)
		{
			logger.warning("getTime from a java.time.Duration may return wrong data. Consider using getObject(int)."); 
			return new Time(((Duration) lastReadValue).toMillis());
		}
		else if (lastReadValue instanceof java.util.Date)
		{
			logger.warning("getTime from a java.util.Date may return wrong data. Consider using getObject(int)."); 
			return new Time(((java.util.Date)lastReadValue).getTime());
		}
		else
		{
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
					+ lastReadValue.getClass().getName() + " cannot be retrieved via getTime(int), use the correct getter.");
		}
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException
	{
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		logger.warning("ResultSet#getTime(int, Calendar) ignores Calendar");
		return getTime(columnIndex);
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		return getTime(findColumn(columnLabel), cal);
	}

	/**
	 * A java.sql.Date is returned as is. Any other java.util.Date, a Timestamp included, becomes a
	 * java.sql.Date with the same epoch milliseconds, so its time of day is passed along unchanged
	 * and only the nanoseconds below a millisecond are lost.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getDate", columnIndex);
		
		getObject(columnIndex);
		if (lastReadValue == null)
			return null;
		
		if (lastReadValue instanceof Date)
		{
			return (Date)lastReadValue;
		}
		else if (lastReadValue instanceof java.util.Date)
		{
			return new Date(((java.util.Date)lastReadValue).getTime());
		}
		else
		{
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
					+ lastReadValue.getClass().getName() + " cannot be retrieved via getDate(int), use the correct getter.");			
		}	
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException
	{
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		logger.warning("ResultSet#getDate(int, Calendar) ignores Calendar");
		return getDate(columnIndex);
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		return getDate(findColumn(columnLabel), cal);
	}

	/**
	 * Builds a new metadata object on each call through the subclass hook, after the closed check.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}
		
		return createResultSetMetaData();
	}

	/**
	 * Does nothing beyond the closed check and a warning, since no warnings are collected;
	 * getWarnings likewise returns null.
	 */
	@Override
	public void clearWarnings() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		logger.warning("ResultSet#clearWarnings() is not supported by the driver.");
	}

	/**
	 * Closes the reader and drops the reference, which is what makes isClosed() true afterwards. A
	 * second call finds the reference null and does nothing, and because the method is
	 * synchronized, two concurrent calls cannot both close the reader. lastReadValue is left as it
	 * was.
	 */
	@Override
	public synchronized void close() throws SQLException
	{		
		if (rdsa2Result != null) {
			rdsa2Result.close();
			rdsa2Result = null;		
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Result set for: " + parentStatement.queryString + " closed.");
			}		
		}
	}

	/**
	 * Derived only from the reader reference: it is true after close() and also for a set created
	 * without a reader.
	 */
	@Override
	public boolean isClosed() throws SQLException
	{	
		return rdsa2Result == null;		
	}

	/**
	 * The Array, Blob, Clob, NClob, national character stream, RowId, SQLXML, Ref and URL
	 * accessors throw SQLFeatureNotSupportedException without checking whether the set is closed.
	 */
	@Override
	public Array getArray(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getArray(int) " 
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getArray(String) " 
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	/**
	 * The ASCII, binary and character stream getters and the BigDecimal getters check isClosed()
	 * first, so on a closed set the caller gets the closed error rather than the unsupported one.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getAsciiStream(int) "
				+ "is not supported by the driver."
				+ " Consider using getString(int)");
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getAsciiStream(String) "
				+ "is not supported by the driver."
				+ " Consider using getString(String)");
	}

	/**
	 * Unlike most unsupported getters, this message suggests no alternative getter.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBigDecimal(int) "
				+ "is not supported by the driver.");
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBigDecimal(String) "
				+ "is not supported by the driver.");
	}

	/**
	 * The deprecated scale forms throw at once, with no closed check.
	 */
	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBigDecimal(int, int) "
				+ "is not supported by the driver.");
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBigDecimal(String, int) "
				+ "is not supported by the driver.");
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBinaryStream(int) "
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBinaryStream(String) "
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBlob(int) "
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getBlob(String) "
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	/**
	 * Hands back the byte[] held in lastReadValue without copying it here, so the caller receives
	 * the same array object the reader returned. Strings and other types are not encoded into
	 * bytes and raise an SQLException.
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		getObject(columnIndex);
		if (lastReadValue == null)
			return null;
		
		if (lastReadValue instanceof byte[])
		{
			return (byte[])lastReadValue;
		}
		else
		{
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The value of the "
					+ lastReadValue.getClass().getName() + " cannot be retrieved via getBytes(int), use the correct getter.");			
		}
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getCharacterStream(int) "
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getCharacterStream(String) "
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getClob(int) "
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getClob(String) "
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getNCharacterStream(int) "
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getNCharacterStream(String) "
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getNClob(int) "
				+ "is not supported by the driver."
				+ " Consider using getObject(int)");
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getNClob(String) "
				+ "is not supported by the driver."
				+ " Consider using getObject(String)");
	}

	/**
	 * Same conversion as getString, String.valueOf on any non-null value, with no separate
	 * national-character handling.
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException
	{
		logger.entering(CLASS_NAME, "getNString", columnIndex);
		
		getObject(columnIndex);
		return lastReadValue == null ? null : String.valueOf(lastReadValue);	
	}

	@Override
	public String getNString(String columnLabel) throws SQLException
	{
		return getNString(findColumn(columnLabel));
	}

	/**
	 * RowId and SQLXML values have no accessor here and no suggested alternative.
	 */
	@Override
	public RowId getRowId(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getRowId(int) "
				+ "is not supported by the driver.");
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getRowId(String) "
				+ "is not supported by the driver.");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getSQLXML(int) "
				+ "is not supported by the driver.");
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getSQLXML(String) "
				+ "is not supported by the driver.");
	}

	/**
	 * Returns the creating statement, but only while the set is open.
	 */
	@Override
	public Statement getStatement() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		return parentStatement;
	}

	/**
	 * The message points to getString for the URL text.
	 */
	@Override
	public URL getURL(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getURL(int) "
				+ "is not supported by the driver."
				+ " Consider using getString(int)");
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getURL(String) "
				+ "is not supported by the driver."
				+ " Consider using getString(String)");
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getUnicodeStream(int) "
				+ "is not supported by the driver."
				+ " Consider using getString(int)");
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#getUnicodeStream(String) "
				+ "is not supported by the driver."
				+ " Consider using getString(String)");
	}

	/**
	 * Returns null once the closed check passes; the notice goes to the log rather than into an
	 * SQLWarning chain.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
    	logger.warning("ResultSet#getWarnings() is not supported by the driver.");
		return null;
	}

	/**
	 * cancelRowUpdates and deleteRow throw SQLFeatureNotSupportedException, unlike the update
	 * methods further down, which throw a plain SQLException.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() 
				+ " ResultSet#cancelRowUpdates() "
				+ "is not supported by the driver.");
	}

	@Override
	public void deleteRow() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#deleteRow() "
				+ "is not supported by the driver.");
	}

	/**
	 * Concurrency, fetch direction, holdability and type all come from the parent statement; the
	 * set keeps no settings of its own.
	 */
	@Override
	public int getConcurrency() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		return parentStatement.getResultSetConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getCursorName() "
				+ "is not supported by the driver.");
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		return parentStatement.getFetchDirection();
	}

	/**
	 * Validates without storing anything. On a forward-only set only FETCH_FORWARD passes, so
	 * FETCH_REVERSE throws; on other types any value passes. In every accepted case nothing
	 * changes, and getFetchDirection keeps returning the statement's value.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}
		
		// getType() repeats the closed check and reads the statement's type, so which directions
		// are accepted follows the statement's settings.
		if (getType() == ResultSet.TYPE_FORWARD_ONLY)
		{
    		if (direction != ResultSet.FETCH_FORWARD)
    			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " FETCH_FORWARD is the only supported option.");
    	}
    	// The warning is logged for every accepted direction, FETCH_FORWARD included.
    	logger.warning("ResultSet#setFetchDirection(int) has no effect.");

	}

	@Override
	public int getFetchSize() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// Rows are not fetched from the reader in batches.
		logger.warning("Fetch size is not supported by the driver. Therefore, ResultSet#getFetchSize() returns 0");
		return 0;
	}

	/**
	 * Rejects negative sizes and otherwise only logs a warning. The size is not kept, so
	 * getFetchSize() still returns 0 after setFetchSize(50).
	 */
	@Override
	public void setFetchSize(int size) throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
    	if (size < 0)
    		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " The fetch size must be at least 0.");
    	else
    		logger.warning("ResultSet#setFetchSize() is not supported by the driver.");

	}

	@Override
	public int getHoldability() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
    	return parentStatement.getResultSetHoldability();
	}

	/**
	 * getRef in both forms throws without a closed check.
	 */
	@Override
	public Ref getRef(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getRef(int) "
				+ "is not supported by the driver.");
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix()
				+ " ResultSet#getRef(String) "
				+ "is not supported by the driver.");
	}

	@Override
	public int getType() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		// setFetchDirection relies on this value to decide which directions it accepts.
		return parentStatement.getResultSetType();
	}

	/**
	 * insertRow, moveToCurrentRow and moveToInsertRow throw a plain SQLException that cites
	 * read-only concurrency.
	 */
	@Override
	public void insertRow() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void moveToCurrentRow() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void moveToInsertRow() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	/**
	 * previous, refreshRow and relative throw a plain SQLException that cites the forward-only
	 * type, matching absolute and first.
	 */
	@Override
	public boolean previous() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public void refreshRow() throws SQLException
	{ 
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	@Override
	public boolean relative(int rows) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set type is TYPE_FORWARD_ONLY.");
	}

	/**
	 * rowDeleted, rowInserted and rowUpdated throw SQLFeatureNotSupportedException rather than
	 * answering false.
	 */
	@Override
	public boolean rowDeleted() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public boolean rowInserted() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public boolean rowUpdated() throws SQLException
	{
		throw new SQLFeatureNotSupportedException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	/**
	 * Every update method, in both index and label forms, throws at once without resolving the
	 * column, examining the value or checking whether the set is closed.
	 */
	@Override
	public void updateArray(int columnIndex, Array array) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateArray(String columnIndex, Array array) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream in) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream in) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream in, int len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream in, int len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream in, long len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream in, long len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal decimal) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal decimal) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream in) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream in) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream in, int len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream in, int len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream in, long len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream in, long len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBlob(int columnIndex, Blob blob) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBlob(String columnLabel, Blob blob) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream in) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream in) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream in, long len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream in, long len) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean value) throws SQLException
	{

		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBoolean(String columnLabel, boolean value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateByte(int columnIndex, byte value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateByte(String columnLabel, byte value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBytes(int columnIndex, byte[] value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateBytes(String columnLabel, byte[] value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateClob(int columnIndex, Clob clob) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateClob(String columnLabel, Clob clob) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateDate(int columnIndex, Date date) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateDate(String columnLabel, Date date) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateDouble(int columnIndex, double value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateDouble(String columnLabel, double value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateFloat(int columnIndex, float value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateFloat(String columnLabel, float value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateInt(int columnIndex, int value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateInt(String columnLabel, int value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateLong(int columnIndex, long value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateLong(String columnLabel, long value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	/**
	 * The scale-or-length forms below are rejected in the same way; the value argument is never
	 * examined.
	 */
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateRef(int columnIndex, Ref ref) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateRef(String columnLabel, Ref ref) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	/**
	 * No pending changes can exist to apply, since every update method throws before storing
	 * anything.
	 */
	@Override
	public void updateRow() throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateRowId(int columnIndex, RowId rowId) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateRowId(String columnLabel, RowId rowId) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML sqlXml) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML sqlXml) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateShort(int columnIndex, short value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateShort(String columnLabel, short value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateString(int columnIndex, String value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateString(String columnLabel, String value) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateTime(int columnIndex, Time time) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateTime(String columnLabel, Time time) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp timestamp) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp timestamp) throws SQLException
	{
		throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set concurrency is CONCUR_READ_ONLY.");
	}

	/**
	 * Reports on lastReadValue, so it is true before any getter has run. After a getter whose
	 * reader call failed, it still describes the read before that one. A getter that throws in its
	 * conversion step still counts: after getInt fails on "abc", wasNull returns false, because
	 * getObject had already stored the string.
	 */
	@Override
	public boolean wasNull() throws SQLException
	{
		if (isClosed()) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Result set is closed.");
		}		
		
		return lastReadValue == null;
	}

	/**
	 * True when iface is this object's runtime class or any superclass or interface of it, such as
	 * ResultSet, so unwrap(ResultSet.class) returns this. A null iface gives false, and the info
	 * message is logged on every call, whatever the answer.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSet.");						
		if (iface != null) {
			return iface.isAssignableFrom(this.getClass());
		} else
			return false;
	}

	/**
	 * Returns this object cast to the requested type whenever isWrapperFor agrees. Otherwise the
	 * message names the runtime class, which super.getClass() returns just as getClass() would.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (isWrapperFor(iface)) {
			return (T)this;
		} else {
			throw new SQLException(parentStatement.getDriverExceptionPrefix()
					+ " Cannot unwrap to " 
					+ iface.getCanonicalName() 
					+ ". Do you mean " 
					+ super.getClass().getCanonicalName() 
					+ " instead?");
		}
	}
	
	/**
	 * Reads the column, then returns the value only if it is already an instance of type, and
	 * returns null for NULL whatever type is asked. The single conversion is to String through
	 * toString, so Integer 42 requested as String.class yields "42", while the same value
	 * requested as Long.class raises an SQLException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		// Checked before the read, so a null type leaves lastReadValue untouched.
		if (type == null) {
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " type cannot be null.");
		}
		getObject(columnIndex);
		if (lastReadValue == null)
			return null;
		try {
			// Class.cast throws ClassCastException on a mismatch, which the catch turns into
			// either the String fallback or the conversion error.
			return type.cast(lastReadValue);
		} catch (Throwable t) {
			if (type.equals(String.class)) {
				return (T) lastReadValue.toString();
			}
			throw new SQLException(parentStatement.getDriverExceptionPrefix() + " Cannot convert "
					+ lastReadValue.getClass().getName() + " to " + type.getName() 
					+ ". Use the correct getter instead.");			
		}

	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{

		// Resolves the label with findColumn, then applies the same instance check and String
		// fallback as the index form.
		return getObject(findColumn(columnLabel), type);
	}


}
