/*
 * Presents a DataReader as a JDBC ResultSet that only moves forward and cannot be written to.
 * next() advances the reader and updates three pieces of cursor state (beforeFirst, afterLast,
 * curRow), which getRow, isFirst, isBeforeFirst and isAfterLast then report. Every typed getter
 * reads through getObject(int), which turns the 1-based JDBC column index into the reader's
 * 0-based index. Each getter then converts the value with instanceof checks and, as a last resort,
 * by parsing its toString() text. The name-based overloads find the column with findColumn, which
 * scans metadata built from this object. close() destroys the reader and clears the parent
 * statement's openResultSet link; after that getObject throws and next() returns false. Most
 * update, stream, LOB and scrolling methods only log and return null, false or nothing.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.RDSADataType;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Implementation for ResultSet Interface.
 * 
 * Currently only TYPE_FORWARD_ONLY is supported.
 */
public class ResultSetImpl implements ResultSet {
	/**
	 * Starts false. absolute() checks it first and throws for as long as it stays false.
	 */
	boolean clientsideCursor = false;
	/**
	 * Statement that produced this result set, or null. It supplies cursorName and logger at
	 * construction, getStatement() returns it, close() clears its openResultSet field, and
	 * setFetchDirection() asks it for its fetch direction.
	 */
	StatementImpl parent;
	String cursorName;
	/**
	 * Source of the rows. A null value means the set was built without a reader or has been
	 * closed: isClosed() reports true, next() returns false and getObject() throws.
	 */
	DataReader rdsaReader;
	/**
	 * 0-based index of the current row, -1 until the first successful next(). Only a successful
	 * next() increments it, so after the end it keeps the last row's index. For example, after two
	 * rows have been read it is 1, and getRow() returns 2.
	 */
	int curRow;
	/**
	 * True until next() first gets a row from the reader. beforeFirst() and first() use it to
	 * refuse a rewind once reading has started.
	 */
	boolean beforeFirst = true;
	/**
	 * Set from the reader's result on every next() call. The afterLast() method can also set it
	 * without touching the reader, so a later next() can clear it again.
	 */
	boolean afterLast;

	/**
	 * Static and public, keyed by the name() text of an RDSADataType constant rather than by the
	 * enum value, so lookups must use the same name string. It is filled once when the class
	 * loads.
	 */
	public static HashMap<String, Class<?>> defaultTypes;
	static {
		defaultTypes = new HashMap<String, Class<?>>();
		// The only entry maps the Cti_Ui4 type's name to Integer.
		defaultTypes.put(RDSADataType.Cti_Ui4.name(), Integer.class);
	}

	/**
	 * Set by each constructor except the private one. It is the statement's logger when there is a
	 * parent, and otherwise the class-named logger.
	 */
	public Logger logger;

	/**
	 * Sets no fields, so logger stays null and the remaining fields keep their initializers or
	 * Java defaults, with beforeFirst true and curRow 0.
	 */
	@SuppressWarnings("unused")
	private ResultSetImpl() {
	}

	/**
	 * Builds a result set that has neither a reader nor a parent. next() returns false with a
	 * warning, getObject() throws "No reader open", isClosed() reports true, and getStatement()
	 * returns null.
	 */
	ResultSetImpl(Logger log) {
		logger = log;
		parent = null;
		rdsaReader = null;
		// Placeholder cursor name, returned by getCursorName() for this constructor only.
		cursorName = "/na";
		beforeFirst = true;
		// Both flags are true, the same state the reader-less branch of the public constructor
		// produces.
		afterLast = true;
		curRow = -1;
	}

	/**
	 * The normal constructor. A null stmt is allowed and switches to the fallback cursor name and
	 * logger; a null reader gives an empty, already-closed result set.
	 */
	public ResultSetImpl(StatementImpl stmt, DataReader reader) {
		parent = stmt;
		if (parent != null) {
			cursorName = parent.cursorName;
			logger = parent.logger;
			// toString() here is the default Object text, so the log line identifies this instance
			// by class and hash.
			logger.finest(toString() + " created");
		} else {
			// Without a parent statement the cursor name takes this fixed text, getStatement()
			// returns null and the class's own logger is used.
			cursorName = " mapped internal ";
			logger = Logger.getLogger(ResultSetImpl.class.getName());
		}

		rdsaReader = reader;
		beforeFirst = true;
		// With no reader, afterLast is set so the set reads as both before first and after last.
		// With a reader, afterLast keeps its default false until next() first returns false.
		if (reader == null) {
			afterLast = true;
			curRow = -1;
		} else {
			// -1 so that the first successful next() makes curRow 0, which isFirst() tests and
			// which getRow() reports as row 1.
			curRow = -1;
		}
	}

	/* @see java.sql.ResultSet#absolute(int) */
	@Override
	public boolean absolute(int row) throws SQLException {
		logger.entering(getClass().getName(), "absolute", row);
		// Only a client-side cursor may try absolute positioning. For the server-side cursor this
		// class models, any row argument is rejected here.
		if (!clientsideCursor) {
			throw new SQLException(
					"absolute Navigation not supported for server side cursor");
		}

		// Even with a client-side cursor the position never changes: the call logs and returns
		// false for every row argument.
		try {
			logger.severe("ResultSet.absolute()  not supported yet");
			return false;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/* @see java.sql.ResultSet#afterLast() */
	@Override
	public void afterLast() throws SQLException {
		logger.entering(getClass().getName(), "afterlast");
		// Only the flag changes; the reader is not drained. isAfterLast() then returns true, but a
		// later next() still asks the reader and resets the flag from its answer.
		afterLast = true;
	}

	/* @see java.sql.ResultSet#beforeFirst() */
	@Override
	public void beforeFirst() throws SQLException {
		logger.entering(getClass().getName(), "beforeFirst");
		// Succeeds silently while no row has been read, since the cursor is already before the
		// first row. Once next() has returned true, asking to go back throws.
		if (!beforeFirst) {
			throw new SQLException(
					"Forward only server side cursor does not support rewind ");
		}
	}

	/* @see java.sql.ResultSet#first() */
	@Override
	public boolean first() throws SQLException {
		logger.entering(getClass().getName(), "first");
		try {
			// The SQLException thrown here is caught by the catch below, logged as severe and
			// wrapped in a new SQLException. Callers therefore see it as the cause, not as the
			// exception itself.
			if (!beforeFirst) {
				throw new SQLException(
						"Forward only server side cursor does not support rewind ");
			}
			// Since beforeFirst is still true, first() is just the first next() call. It returns
			// false for an empty reader.
			return next();
		} catch (Exception e) {
			logger.severe(e.getMessage());
			throw new SQLException(e);
		}
	}

	/* @see java.sql.ResultSet#next() */
	@Override
	public boolean next() throws SQLException {

		// After close() the reader is null, so iterating a closed set ends quietly with false
		// instead of throwing.
		if (rdsaReader == null) {
			logger.warning("Trying to navigate a null rdsaReader");
			return false;
		}
		// Reached with a live reader only when afterLast was already set before any row was read,
		// for example after an empty first next() or an early afterLast() call. It only logs, and
		// the reader is still asked again below.
		if (beforeFirst && afterLast) {
			logger.finer("Navigating an empty rdsaReader");
		}

		try {
			// The reader's answer alone decides the position. For a reader with two rows, the
			// calls return true (curRow 0), true (curRow 1), then false with afterLast set and
			// curRow left at 1.
			afterLast = !rdsaReader.next();
			logger.finest(toString() + " Next = "
					+ (afterLast ? "false" : "true"));
			// Counters move only on success, so a failed next() leaves getRow() and isFirst()
			// reporting the last row read.
			if (!afterLast) {
				curRow++;
				beforeFirst = false;
			}
			return !afterLast;
		} catch (Exception e) {
			// Any failure inside the reader, checked or not, reaches the caller as an SQLException
			// with the original as its cause.
			throw new SQLException(e);
		}
	}

	/* @see java.sql.ResultSet#last() */
	@Override
	public boolean last() throws SQLException {
		// The position is not changed, and the false return does not depend on whether the set is
		// empty.
		logger.severe("ResultSet.last() is not supported");
		return false;
	}

	/* @see java.sql.ResultSet#isBeforeFirst() */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		// beforeFirst changes only when a row is read, so for a reader with no rows this stays
		// true even after next() has returned false.
		return beforeFirst;
	}

	/* @see java.sql.ResultSet#isFirst() */
	@Override
	public boolean isFirst() throws SQLException {
		logger.finest("isFirst() ");
		// True once the first row has been read. It stays true if the next call to next() then
		// returns false on a one-row result, because curRow is not advanced on failure.
		if (curRow == 0) {
			return true;
		}
		return false;
	}

	/* @see java.sql.ResultSet#isLast() */
	@Override
	public boolean isLast() throws SQLException {
		logger.entering(getClass().getName(), "isLast");
		// A forward only server side cursor cannot tell the last row without reading past it.
		throw new SQLFeatureNotSupportedException("isLast not supported for forward only server side cursor");
	}

	/* @see java.sql.ResultSet#isAfterLast() */
	@Override
	public boolean isAfterLast() throws SQLException {
		logger.entering(getClass().getName(), "isAfterLast");
		// Reports the flag set by next() or afterLast(). It is false before the first next() on a
		// live reader.
		return afterLast;
	}

	/* @see java.sql.ResultSet#getRow() */
	@Override
	public int getRow() throws SQLException {
		// Returns 0 before the first row, otherwise curRow + 1. After three rows and a failed
		// fourth next(), curRow is still 2, so this returns 3.
		if (beforeFirst) {
			return 0;
		} else {
			return curRow + 1;
		}
	}

	/* @see java.sql.ResultSet#getObject(int) */
	@Override
	public Object getObject(int col) throws SQLException {
		logger.finest(toString() + " getObject(" + col + ")");
		// The assertion runs only when assertions are enabled. Without them, col 0 reaches the
		// reader as index -1.
		assert (col > 0);

		// Checking here makes every typed getter fail with this message after close(), since they
		// all read through this method.
		if (rdsaReader == null) {
			throw new SQLException("No reader open");
		}
		try {
			// JDBC columns count from 1 and the reader counts from 0: column 1 reads reader index
			// 0. The current row is whatever the reader last moved to in next().
			return rdsaReader.getObject(col - 1);
		} catch (Exception e) {
			logger.severe(e.getMessage());
			throw new SQLException(e);
		}
	}

	/* @see java.sql.ResultSet#getObject(java.lang.String) */
	@Override
	public Object getObject(String columnName) throws SQLException {
		logger.entering(getClass().getName(), "getObject(" + columnName + ")");
		// A name that matches no column throws from findColumn before the reader is touched.
		return getObject(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#findColumn(java.lang.String) */
	@Override
	public int findColumn(String columnName) throws SQLException {
		// A new metadata object is built on each call, and the loop asks it for the column count
		// on every pass. Name lookups inside per-row loops repeat this work each time.
		ResultSetMetaData md = getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Names are compared ignoring case, and the first match wins. With columns "Tag" and
			// "Value", findColumn("value") returns 2.
			if (md.getColumnName(i).equalsIgnoreCase(columnName)) {
				logger.finest(columnName + " found in column " + i);
				return i;
			}
		}
		// The error text takes catalog, schema and table from column 1's metadata, whichever
		// column was searched for.
		throw new SQLException("Column name \"" + columnName
				+ "\" not found in table " + md.getCatalogName(1) + "."
				+ md.getSchemaName(1) + "." + md.getTableName(1));
	}

	/* @see java.sql.ResultSet#getObject(int, java.util.Map) */
	@SuppressWarnings("unused")
	@Override
	public Object getObject(int col, Map<String, Class<?>> typeMap)
			throws SQLException {
		try {
			// The map is never read, and the warning is logged on every call. The result is the
			// same object getObject(col) returns.
			logger.warning("Ignoring Type map");
			return getObject(col);
		} catch (Exception e) {
			// An SQLException from getObject is wrapped once more here, so callers see it as a
			// cause.
			throw new SQLException(e);
		}
	}

	/* @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map) */
	@Override
	public Object getObject(String columnName, Map<String, Class<?>> typeMap)
			throws SQLException {
		return getObject(findColumn(columnName), typeMap);
	}

	/* @see java.sql.ResultSet#getString(int) */
	@Override
	public String getString(int col) throws SQLException {
		try {
			// A null value gives a null reference. Exceptions from getObject, including
			// SQLException, are wrapped again here.
			String result = Objects.toString(getObject(col), null);
			logger.finest("getString(" + col + ") = " + result);
			return result;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/* @see java.sql.ResultSet#getString(java.lang.String) */
	@Override
	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getBoolean(int) */
	@Override
	public boolean getBoolean(int col) throws SQLException {
		logger.entering(getClass().getName(), "getBoolean(" + col + ")");
		// A null value gives false. A value of any type other than Boolean makes the cast throw
		// ClassCastException, which is not wrapped in an SQLException.
		Object o = getObject(col);
		if (o == null) {
			return false;
		}
		return (Boolean) o;
	}

	/* @see java.sql.ResultSet#getBoolean(java.lang.String) */
	@Override
	public boolean getBoolean(String col) throws SQLException {
		return getBoolean(findColumn(col));
	}

	/* @see java.sql.ResultSet#getByte(int) */
	@Override
	public byte getByte(int col) throws SQLException {
		logger.entering(getClass().getName(), "getByte(" + col + ")");
		Object o = getObject(col);
		// A null value gives 0, so callers cannot tell 0 from null through this method.
		if (o == null) {
			return 0;
		}
		if (o instanceof Byte) {
			return (Byte) o;
		}
		logger.warning("Last resort casting " + o.getClass().getName()
				+ " to Byte in col " + col);
		// Parses the value's decimal text. An Integer 12 becomes "12" and then 12, while 300 or
		// "1.5" make the constructor throw NumberFormatException, which is not wrapped.
		return new Byte(o.toString());
	}

	/* @see java.sql.ResultSet#getByte(java.lang.String) */
	@Override
	public byte getByte(String col) throws SQLException {
		return getByte(findColumn(col));
	}

	/* @see java.sql.ResultSet#getInt(int) */
	@Override
	public int getInt(int col) throws SQLException {
		logger.entering(getClass().getName(), "getInt(" + col + ")");
		// Byte, Short and Integer widen to int directly. Null gives 0.
		Object o = getObject(col);
		if (o == null) {
			return 0;
		} else if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof Short) {
			return (Short) o;
		} else if(o instanceof Byte) {
			return (Byte) o;
		}
		logger.warning("col " + col + ": Type cast missing for "
				+ o.getClass().getName() + " to int ");
		// Any other type is parsed from its text. A Long 5 yields 5, while a Double 1.5 gives
		// "1.5" and throws NumberFormatException, as does a Long beyond int range.
		return new Integer(o.toString());
	}// getInt()

	/* @see java.sql.ResultSet#getInt(java.lang.String) */
	@Override
	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getLong(int) */
	@Override
	public long getLong(int col) throws SQLException {
		logger.entering(getClass().getName(), "getLong(" + col + ")");
		// Long, Integer, Short and Byte convert directly, with the smaller types widened. Null
		// gives 0.
		Object o = getObject(col);
		if (o == null) {
			return 0;
		} else if (o instanceof Long) {
			return (Long) o;
		} else if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof Short) {
			return (Short) o;
		} else if (o instanceof Byte) {
			return (Byte) o;
		}
		logger.warning("Last resort casting " + o.getClass().getName()
				+ " to long in col " + col);
		// Other types are parsed from their text. A String "123" yields 123, while a Double 2.0
		// gives "2.0" and throws NumberFormatException.
		return Long.valueOf(o.toString());
	}// getLong()

	/* @see java.sql.ResultSet#getLong(java.lang.String) */
	@Override
	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getFloat(int) */
	@Override
	public float getFloat(int col) throws SQLException {
		logger.entering(getClass().getName(), "getFloat(" + col + ")");
		// A Float is returned as is. A Double is narrowed and logs a warning, because digits
		// beyond float precision are dropped.
		Object o = getObject(col);
		if (o == null) {
			return 0;
		} else if (o instanceof Float) {
			return (Float) o;
		} else if (o instanceof Double) {
			logger.warning("Possible accuracy loss casting double to float in col "
							+ col);
			return (float) ((Double) o).doubleValue();
		}
		logger.warning("Last resort casting " + o.getClass().getName()
				+ " to float in col " + col);
		// Float.valueOf accepts integer text too, so an Integer 7 becomes 7.0f. Text that is not a
		// number throws NumberFormatException, which is not wrapped.
		return Float.valueOf(o.toString());
	}// getFloat()

	/* @see java.sql.ResultSet#getFloat(java.lang.String) */
	@Override
	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getDouble(int) */
	@Override
	public double getDouble(int col) throws SQLException {
		logger.entering(getClass().getName(), "getDoule(" + col + ")");
		// Float widens to double without loss. Null gives 0.
		Object o = getObject(col);
		if (o == null) {
			return 0;
		} else if (o instanceof Double) {
			return (Double) o;
		} else if(o instanceof Float) {
			return (Float) o;
		}
		logger.warning("Last resort casting " + o.getClass().getName()
				+ " to double in col " + col);
		// Other numbers come through their text: an Integer 3 becomes 3.0, and a Long of any size
		// is accepted because it parses as a double.
		return Double.valueOf(o.toString());
	}// getDouble()

	/* @see java.sql.ResultSet#getDouble(java.lang.String) */
	@Override
	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getShort(int) */
	@Override
	public short getShort(int col) throws SQLException {
		logger.entering(getClass().getName(), "getShort(" + col + ")");
		// Unlike the other numeric getters, this one catches every exception, including the parse
		// failure below and SQLExceptions from getObject. It rethrows them as a new SQLException
		// that keeps only the message text and drops the cause.
		try {
			Object o = getObject(col);
			if (o == null) {
				return 0;
			} else if (o instanceof Short) {
				return (Short) o;
			} else {
				// Other values, such as an Integer or Byte, are parsed from their text. One out of
				// short range throws NumberFormatException, rethrown as SQLException.
				return Short.valueOf(o.toString());
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}// getShort()

	/* @see java.sql.ResultSet#getShort(java.lang.String) */
	@Override
	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getTimestamp(int) */
	@Override
	public Timestamp getTimestamp(int col) throws SQLException {
		logger.entering(getClass().getName(), "getTimestamp(" + col + ")");
		// A null value gives null. Types that cannot be converted also give null, after a severe
		// log entry, instead of an exception.
		Object o = getObject(col);
		if (o == null) {
			return null;
		} else if (o.getClass() == Timestamp.class) {
			return (Timestamp) o;
		}else if (o instanceof java.sql.Date) {
			return new Timestamp(((Date) o).getTime());
		}else if (o instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) o).getTime());
		}
		logger.severe(o.getClass().getName()
				+ " not supported with getTimestamp()");
		return null;
	}// getTimestamp()

	/* @see java.sql.ResultSet#getTimestamp(java.lang.String) */
	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar) */
	@Override
	public Timestamp getTimestamp(int col, Calendar calendar)
			throws SQLException {
		// The calendar is not applied, so the value is returned in the reader's own zone handling.
		// The same holds for the getTime and getDate calendar overloads below.
		logger.warning("Ignoring Calendar");
		return getTimestamp(col);
	}

	/* @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar) */
	@Override
	public Timestamp getTimestamp(String columnName, Calendar calendar)
			throws SQLException {
		return getTimestamp(findColumn(columnName), calendar);
	}

	/* @see java.sql.ResultSet#getTime(int) */
	@Override
	public Time getTime(int col) throws SQLException {
		logger.entering(getClass().getName(), "getTime(" + col + ")");
		Object o = getObject(col);
		if (o == null) {
			return null;
		} else if (o instanceof Time) {
			return (Time) o;
		} else if (o instanceof java.sql.Date) {
			return new Time(((Date) o).getTime());
		} else if (o instanceof java.util.Date) {
			return new Time(((java.util.Date) o).getTime());
		}
		// Unsupported types give null after logging, just as a null value does.
		logger.severe(o.getClass().getName() + " not supported with getTime()");
		return null;
	}// getTime()

	/* @see java.sql.ResultSet#getTime(java.lang.String) */
	@Override
	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getTime(int, java.util.Calendar) */
	@Override
	public Time getTime(int col, Calendar calendar) throws SQLException {
		logger.warning("Ignoring Calendar");
		return getTime(col);
	}

	/* @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar) */
	@Override
	public Time getTime(String columnName, Calendar calendar)
			throws SQLException {
		return getTime(findColumn(columnName), calendar);
	}

	/* @see java.sql.ResultSet#getDate(int) */
	@Override
	public Date getDate(int col) throws SQLException {
		logger.entering(getClass().getName(), "getDate(" + col + ")");
		Object o = getObject(col);
		if (o == null) {
			return null;
		} else if (o instanceof java.sql.Date) {
			return (Date) o;
		} else if (o instanceof java.util.Date) {
			return new Date(((java.util.Date) o).getTime());
		}
		logger.severe(o.getClass().getName() + " not supported with getDate()");
		return null;
	}

	/* @see java.sql.ResultSet#getDate(java.lang.String) */
	@Override
	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getDate(int, java.util.Calendar) */
	@Override
	public Date getDate(int col, Calendar calendar) throws SQLException {
		logger.warning("Ignoring Calendar");
		return getDate(col);
	}

	/* @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar) */
	@Override
	public Date getDate(String columnName, Calendar calendar)
			throws SQLException {
		return getDate(findColumn(columnName), calendar);
	}

	/* @see java.sql.ResultSet#getMetaData() */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Each call wraps this result set in a new metadata object. findColumn relies on this for
		// every name lookup.
		return new ResultSetMetaImpl(this);
	}// getMetaData()

	/* @see java.sql.ResultSet#clearWarnings() */
	@Override
	public void clearWarnings() throws SQLException {
		// No warnings are ever collected, so there is nothing to clear.
		logger.finest("void clearWarnings() -- No operation required");
	}

	/* @see java.sql.ResultSet#close() */
	@Override
	public synchronized void close() throws SQLException {
		// The parent link is cleared before the reader check, so the statement forgets this set
		// even when the reader was null from the start.
		if (parent != null) {
			parent.openResultSet = null;
		}
		// A second close() finds the reader null and returns, so destroy() runs at most once per
		// reader.
		if (rdsaReader == null) {
			return;
		}
		rdsaReader.destroy();
		// After the reader is nulled, isClosed() reports true, next() returns false and
		// getObject() throws.
		rdsaReader = null;
		logger.finest(toString() + " closed");
	}

	/* @see java.sql.ResultSet#isClosed() */
	@Override
	public boolean isClosed() throws SQLException {
		logger.finest("isClosed() checks if rdsaReader was destroyed");
		// Closed simply means the reader is null. That also covers a set built without a reader
		// that was never used.
		if (rdsaReader == null)
			return true;
		else
			return false;
	}

	/* @see java.sql.ResultSet#getArray(int) */
	@Override
	public Array getArray(int col) throws SQLException {
		// Every getter from here to getUnicodeStream that only logs returns null. Callers must
		// read such columns with getObject, getString or getBytes instead.
		logger.finest("Array getArray() -- Not applicatble. Consider using getObject()");
		return null;
	}

	/* @see java.sql.ResultSet#getArray(java.lang.String) */
	@Override
	public Array getArray(String columnName) throws SQLException {
		return getArray(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getAsciiStream(int) */
	@Override
	public InputStream getAsciiStream(int col) throws SQLException {
		logger.finest("InputStream getAsciiStream() -- Not implemented. Consider using getString()");
		return null;
	}

	/* @see java.sql.ResultSet#getAsciiStream(java.lang.String) */
	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getBigDecimal(int) */
	@Override
	public BigDecimal getBigDecimal(int col) throws SQLException {
		// Both getBigDecimal overloads return null for every column, including the one with a
		// scale argument.
		logger.finest("BigDecimal getBigDecimal() -- Not applicable for PI JDBC ");
		return null;
	}

	/* @see java.sql.ResultSet#getBigDecimal(java.lang.String) */
	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getBigDecimal(int, int) */
	@Override
	public BigDecimal getBigDecimal(int col, int scale) throws SQLException {
		logger.finest("getBigDecimal() -- Not applicable for PI JDBC ");
		return null;
	}

	/* @see java.sql.ResultSet#getBigDecimal(java.lang.String, int) */
	@Override
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	/* @see java.sql.ResultSet#getBinaryStream(int) */
	@Override
	public InputStream getBinaryStream(int col) throws SQLException {
		logger.finest("getBinaryStream() -- Not applicable. Consider using GetObject() ");
		return null;
	}

	/* @see java.sql.ResultSet#getBinaryStream(java.lang.String) */
	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getBlob(int) */
	@Override
	public Blob getBlob(int col) throws SQLException {
		logger.finest("getBlob() -- Not applicable. Consider using GetObject()");
		return null;
	}

	/* @see java.sql.ResultSet#getBlob(java.lang.String) */
	@Override
	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getBytes(int) */
	@Override
	public byte[] getBytes(int col) throws SQLException {
		logger.finest("getBytes() calling getObject()");
		// A null value gives null, just as an unsupported type does below. Callers cannot tell the
		// two apart from the return value.
		Object o = getObject(col);
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			// The array is handed to the caller exactly as getObject returned it; this method
			// makes no copy.
			return (byte[]) o;
		}

		logger.warning("getBytes() not applicable to data type "
				+ o.getClass().getSimpleName());
		return null;
	}

	/* @see java.sql.ResultSet#getBytes(java.lang.String) */
	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getCharacterStream(int) */
	@Override
	public Reader getCharacterStream(int col) throws SQLException {
		logger.finest("getCharacterStream() -- Not applicable. Consider using GetString()");
		return null;
	}

	/* @see java.sql.ResultSet#getCharacterStream(java.lang.String) */
	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getClob(int) */
	@Override
	public Clob getClob(int col) throws SQLException {
		logger.finest("getClob() -- Not applicable. Consider using GetObject()");
		return null;
	}

	/* @see java.sql.ResultSet#getClob(java.lang.String) */
	@Override
	public Clob getClob(String columnName) throws SQLException {
		return getClob(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getNCharacterStream(int) */
	@Override
	public Reader getNCharacterStream(int col) throws SQLException {
		logger.finest("getNCharacterStream -- Not applicable. Consider using GetObject()");
		return null;
	}

	/* @see java.sql.ResultSet#getNCharacterStream(java.lang.String) */
	@Override
	public Reader getNCharacterStream(String columnName) throws SQLException {
		return getNCharacterStream(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getNClob(int) */
	@Override
	public NClob getNClob(int col) throws SQLException {
		logger.finest("getNClob -- Not applicable. Consider using GetObject()");
		return null;
	}

	/* @see java.sql.ResultSet#getNClob(java.lang.String) */
	@Override
	public NClob getNClob(String columnName) throws SQLException {
		return getNClob(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getNString(int) */
	@Override
	public String getNString(int col) throws SQLException {
		logger.finest("getNString  -- Not applicable. Consider using GetString()");
		return null;
	}

	/* @see java.sql.ResultSet#getNString(java.lang.String) */
	@Override
	public String getNString(String columnName) throws SQLException {
		return getNString(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getRowId(int) */
	@Override
	public RowId getRowId(int col) throws SQLException {
		logger.warning("getRowId -- Not applicable in PI JDBC ");
		return null;
	}

	/* @see java.sql.ResultSet#getRowId(java.lang.String) */
	@Override
	public RowId getRowId(String columnName) throws SQLException {
		return getRowId(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getSQLXML(int) */
	@Override
	public SQLXML getSQLXML(int col) throws SQLException {
		logger.finest("getSQLXML -- Not applicable in PI JDBC ");
		return null;
	}

	/* @see java.sql.ResultSet#getSQLXML(java.lang.String) */
	@Override
	public SQLXML getSQLXML(String columnName) throws SQLException {
		return getSQLXML(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getStatement() */
	@Override
	public Statement getStatement() throws SQLException {
		// Null for a result set built without a statement.
		return parent;
	}

	/* @see java.sql.ResultSet#getURL(int) */
	@Override
	public URL getURL(int col) throws SQLException {
		logger.finest("getURL()  -- Not applicable. Consider using GetString()");
		return null;
	}

	/* @see java.sql.ResultSet#getURL(java.lang.String) */
	@Override
	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getUnicodeStream(int) */
	@Override
	public InputStream getUnicodeStream(int col) throws SQLException {
		logger.finest("getUnicodeStream()  -- Not applicable. Consider using GetString()");
		return null;
	}

	/* @see java.sql.ResultSet#getUnicodeStream(java.lang.String) */
	@Override
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getWarnings() */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		// Always null, since no warnings are ever recorded.
		logger.finest("getWarnings() -- Not applicable. There are no Warnings from PISQLDAS");
		return null;
	}

	/* @see java.sql.ResultSet#cancelRowUpdates() */
	@Override
	public void cancelRowUpdates() throws SQLException {
		// Row-changing methods from here to updateTimestamp only log at FINEST, except insertRow.
		// Calls succeed, but no change is stored or sent.
		logger.finest("cancelRowUpdates() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#deleteRow() */
	@Override
	public void deleteRow() throws SQLException {
		logger.finest("void deleteRow() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#getConcurrency() */
	@Override
	public int getConcurrency() throws SQLException {
		logger.finest("int getConcurrency() -- Not implemented yet");
		// Always read-only, matching the update methods that do nothing.
		return CONCUR_READ_ONLY;
	}

	/* @see java.sql.ResultSet#getCursorName() */
	@Override
	public String getCursorName() throws SQLException {
		logger.warning("getCursorName() -- not really applicable in PI JDBC");
		// Returns the statement's cursor name, the fixed text for a parentless set, or "/na" for
		// the logger-only constructor.
		return cursorName;
	}

	/* @see java.sql.ResultSet#getFetchDirection() */
	@Override
	public int getFetchDirection() throws SQLException {
		logger.warning("getFetchDirection() -- FORWARD is the only possibility, currently ");
		// Fixed, whatever setFetchDirection was given.
		return ResultSet.FETCH_FORWARD;
	}

	/* @see java.sql.ResultSet#setFetchDirection(int) */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		logger.finest("setFetchDirection() -- Dummy");
		// FETCH_FORWARD is always accepted without asking the parent. Another direction is
		// rejected only when the parent reports FETCH_FORWARD; otherwise it is accepted but has no
		// effect.
		if (direction != ResultSet.FETCH_FORWARD
				&& parent.getFetchDirection() == ResultSet.FETCH_FORWARD) {
			throw new SQLException("FETCH_FORWARD is the only supported option");
		}
	}

	/* @see java.sql.ResultSet#getFetchSize() */
	@Override
	public int getFetchSize() throws SQLException {
		logger.finest("getFetchSize() -- Not implemented yet");
		// 0 no matter what setFetchSize was given, since that setter stores nothing.
		return 0;
	}

	/* @see java.sql.ResultSet#setFetchSize(int) */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		logger.finest("setFetchSize() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#getHoldability() */
	@Override
	public int getHoldability() throws SQLException {
		logger.finest("getHoldability() -- Not implemented yet");
		// A fixed value. No transaction state is read to decide it.
		return HOLD_CURSORS_OVER_COMMIT;
	}

	/* @see java.sql.ResultSet#getRef(int) */
	@Override
	public Ref getRef(int col) throws SQLException {
		logger.finest("getRef- Not implemented yet");
		return null;
	}

	/* @see java.sql.ResultSet#getRef(java.lang.String) */
	@Override
	public Ref getRef(String columnName) throws SQLException {
		return getRef(findColumn(columnName));
	}

	/* @see java.sql.ResultSet#getType() */
	@Override
	public int getType() throws SQLException {
		logger.finest("getType() -- Not fully implemented: just supporting TYPE_FORWARD_ONLY");
		// Fixed to forward only, in line with beforeFirst(), first() and isLast() refusing to move
		// backward or look ahead.
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	/* @see java.sql.ResultSet#insertRow() */
	@Override
	public void insertRow() throws SQLException {
		logger.finest("insertRow() -- Not supported");
	    // The only row-changing method that fails loudly. Every other update call returns
	    // normally.
	    throw new SQLFeatureNotSupportedException();
	}

	/* @see java.sql.ResultSet#moveToCurrentRow() */
	@Override
	public void moveToCurrentRow() throws SQLException {
		logger.finest("moveToCurrentRow() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#moveToInsertRow() */
	@Override
	public void moveToInsertRow() throws SQLException {
		logger.finest("moveToInsertRow() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#previous() */
	@Override
	public boolean previous() throws SQLException {
		// No movement happens, and false is returned even when a previous row exists.
		logger.finest("previous() -- Not implemented yet");
		return false;
	}

	/* @see java.sql.ResultSet#refreshRow() */
	@Override
	public void refreshRow() throws SQLException {
		logger.finest("refreshRow() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#relative(int) */
	@Override
	public boolean relative(int rows) throws SQLException {
		// No movement for any offset, positive or negative, including 0.
		logger.finest("relative() -- Not implemented yet");
		return false;
	}

	/* @see java.sql.ResultSet#rowDeleted() */
	@Override
	public boolean rowDeleted() throws SQLException {
		// These three status checks always report false, which is consistent with updates never
		// being applied.
		logger.finest("rowDeleted() -- Not implemented yet");
		return false;
	}

	/* @see java.sql.ResultSet#rowInserted() */
	@Override
	public boolean rowInserted() throws SQLException {
		logger.finest("rowInserted() -- Not implemented yet");
		return false;
	}

	/* @see java.sql.ResultSet#rowUpdated() */
	@Override
	public boolean rowUpdated() throws SQLException {
		logger.finest("rowUpdated() -- Not implemented yet");
		return false;
	}

	/* @see java.sql.ResultSet#updateArray(int, java.sql.Array) */
	@Override
	public void updateArray(int col, Array value) throws SQLException {
		// The value is discarded. The name-based variants below also skip findColumn, so an
		// unknown column name raises no error.
		logger.finest("updateArray() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateArray(java.lang.String, java.sql.Array) */
	@Override
	public void updateArray(String columnName, Array value) throws SQLException {
		logger.finest("updateArray() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream) */
	@Override
	public void updateAsciiStream(int col, InputStream stream)
			throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream) */
	@Override
	public void updateAsciiStream(String columnName, InputStream stream)
			throws SQLException {
		// Logs a different message from its siblings, but like them does nothing else.
		logger.finest("\tthrows SQLException -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int) */
	@Override
	public void updateAsciiStream(int col, InputStream stream, int length)
			throws SQLException {
		logger.finest("\tupdateAsciiStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int) */
	@Override
	public void updateAsciiStream(String columnName, InputStream stream,
			int length) throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, long) */
	@Override
	public void updateAsciiStream(int col, InputStream stream, long length)
			throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, long) */
	@Override
	public void updateAsciiStream(String columnName, InputStream stream,
			long length) throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal) */
	@Override
	public void updateBigDecimal(int col, BigDecimal value)
			throws SQLException {
		logger.finest("updateBigDecimal() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBigDecimal(java.lang.String, java.math.BigDecimal) */
	@Override
	public void updateBigDecimal(String columnName, BigDecimal value)
			throws SQLException {
		logger.finest("updateBigDecimal() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream) */
	@Override
	public void updateBinaryStream(int col, InputStream stream)
			throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream) */
	@Override
	public void updateBinaryStream(String columnName, InputStream stream)
			throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int) */
	@Override
	public void updateBinaryStream(int col, InputStream stream, int length)
			throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int) */
	@Override
	public void updateBinaryStream(String columnName, InputStream stream,
			int length) throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, long) */
	@Override
	public void updateBinaryStream(int col, InputStream stream, long length)
			throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, long) */
	@Override
	public void updateBinaryStream(String columnName, InputStream stream,
			long length) throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBlob(int, java.sql.Blob) */
	@Override
	public void updateBlob(int col, Blob value) throws SQLException {
		logger.finest("updateBlob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBlob(java.lang.String, java.sql.Blob) */
	@Override
	public void updateBlob(String columnName, Blob value) throws SQLException {
		logger.finest("updateBlob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBlob(int, java.io.InputStream) */
	@Override
	public void updateBlob(int col, InputStream stream) throws SQLException {
		logger.finest("updateBlob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream) */
	@Override
	public void updateBlob(String columnName, InputStream stream)
			throws SQLException {
		logger.finest("updateBlob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBlob(int, java.io.InputStream, long) */
	@Override
	public void updateBlob(int col, InputStream stream, long length)
			throws SQLException {
		logger.finest("updateBlob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream, long) */
	@Override
	public void updateBlob(String columnName, InputStream stream, long length)
			throws SQLException {
		logger.finest("updateBlob()  -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBoolean(int, boolean) */
	@Override
	public void updateBoolean(int col, boolean value) throws SQLException {
		// Like every update method in this run, this accepts the value and discards it without
		// error.
		logger.finest("updateBoolean() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean) */
	@Override
	public void updateBoolean(String columnName, boolean value)
			throws SQLException {
		logger.finest("updateBoolean() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateByte(int, byte) */
	@Override
	public void updateByte(int col, byte value) throws SQLException {
		logger.finest("updateByte() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateByte(java.lang.String, byte) */
	@Override
	public void updateByte(String columnName, byte value) throws SQLException {
		logger.finest("updateByte() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBytes(int, byte[]) */
	@Override
	public void updateBytes(int col, byte[] value) throws SQLException {
		logger.finest("updateBytes() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateBytes(java.lang.String, byte[]) */
	@Override
	public void updateBytes(String columnName, byte[] value)
			throws SQLException {
		logger.finest("updateBytes() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader) */
	@Override
	public void updateCharacterStream(int col, Reader reader)
			throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader) */
	@Override
	public void updateCharacterStream(String columnName, Reader reader)
			throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int) */
	@Override
	public void updateCharacterStream(int col, Reader reader, int length)
			throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int) */
	@Override
	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, long) */
	@Override
	public void updateCharacterStream(int col, Reader reader, long length)
			throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, long) */
	@Override
	public void updateCharacterStream(String columnName, Reader reader,
			long length) throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateClob(int, java.sql.Clob) */
	@Override
	public void updateClob(int col, Clob value) throws SQLException {
		logger.finest("updateClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateClob(java.lang.String, java.sql.Clob) */
	@Override
	public void updateClob(String columnName, Clob value) throws SQLException {
		logger.finest("updateClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateClob(int, java.io.Reader) */
	@Override
	public void updateClob(int col, Reader reader) throws SQLException {
		logger.finest("updateClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader) */
	@Override
	public void updateClob(String columnName, Reader reader)
			throws SQLException {
		logger.finest("updateClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateClob(int, java.io.Reader, long) */
	@Override
	public void updateClob(int col, Reader reader, long length)
			throws SQLException {
		logger.finest("updateClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader, long) */
	@Override
	public void updateClob(String columnName, Reader reader, long length)
			throws SQLException {
		logger.finest("updateClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateDate(int, java.sql.Date) */
	@Override
	public void updateDate(int col, Date value) throws SQLException {
		logger.finest("updateDate() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date) */
	@Override
	public void updateDate(String columnName, Date value) throws SQLException {
		logger.finest("updateDate() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateDouble(int, double) */
	@Override
	public void updateDouble(int col, double value) throws SQLException {
		logger.finest("updateDouble() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateDouble(java.lang.String, double) */
	@Override
	public void updateDouble(String columnName, double value)
			throws SQLException {
		logger.finest("updateDouble() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateFloat(int, float) */
	@Override
	public void updateFloat(int col, float value) throws SQLException {
		logger.finest("updateFloat() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateFloat(java.lang.String, float) */
	@Override
	public void updateFloat(String columnName, float value)
			throws SQLException {
		logger.finest("updateFloat() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateInt(int, int) */
	@Override
	public void updateInt(int col, int value) throws SQLException {
		logger.finest("updateInt() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateInt(java.lang.String, int) */
	@Override
	public void updateInt(String columnName, int value) throws SQLException {
		logger.finest("updateInt() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateLong(int, long) */
	@Override
	public void updateLong(int col, long value) throws SQLException {
		logger.finest("updateLong() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateLong(java.lang.String, long) */
	@Override
	public void updateLong(String columnName, long value) throws SQLException {
		logger.finest("updateLong() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader) */
	@Override
	public void updateNCharacterStream(int col, Reader reader)
			throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader) */
	@Override
	public void updateNCharacterStream(String columnName, Reader reader)
			throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader, long) */
	@Override
	public void updateNCharacterStream(int col, Reader reader, long length)
			throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader, long) */
	@Override
	public void updateNCharacterStream(String columnName, Reader reader,
			long length) throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNClob(int, java.sql.NClob) */
	@Override
	public void updateNClob(int col, NClob value) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNClob(java.lang.String, java.sql.NClob) */
	@Override
	public void updateNClob(String columnName, NClob value) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNClob(int, java.io.Reader) */
	@Override
	public void updateNClob(int col, Reader reader) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader) */
	@Override
	public void updateNClob(String columnName, Reader reader)
			throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNClob(int, java.io.Reader, long) */
	@Override
	public void updateNClob(int col, Reader reader, long length)
			throws SQLException {
		logger.finest("updateNClob -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader, long) */
	@Override
	public void updateNClob(String columnName, Reader reader, long length)
			throws SQLException {
		logger.finest("updateNClob -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNString(int, java.lang.String) */
	@Override
	public void updateNString(int col, String value) throws SQLException {
		logger.finest("updateNString() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNString(java.lang.String, java.lang.String) */
	@Override
	public void updateNString(String columnName, String value)
			throws SQLException {
		logger.finest("updateNString() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNull(int) */
	@Override
	public void updateNull(int col) throws SQLException {
		// Setting a column to null is also ignored, so the reader's row is unchanged.
		logger.finest("updateNull() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateNull(java.lang.String) */
	@Override
	public void updateNull(String columnName) throws SQLException {
		logger.finest("updateNull() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateObject(int, java.lang.Object) */
	@Override
	public void updateObject(int col, Object value) throws SQLException {
		logger.finest("updateObject() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object) */
	@Override
	public void updateObject(String columnName, Object value)
			throws SQLException {
		logger.finest("updateObject() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateObject(int, java.lang.Object, int) */
	@Override
	public void updateObject(int col, Object value, int scaleOrLength)
			throws SQLException {
		logger.finest("updateObject( -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int) */
	@Override
	public void updateObject(String columnName, Object value, int scaleOrLength)
			throws SQLException {
		logger.finest("updateObject( -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateRef(int, java.sql.Ref) */
	@Override
	public void updateRef(int col, Ref value) throws SQLException {
		logger.finest("updateRef() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref) */
	@Override
	public void updateRef(String columnName, Ref value) throws SQLException {
		logger.finest("updateRef() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateRow() */
	@Override
	public void updateRow() throws SQLException {
		// Nothing is written back to the source, because none of the update methods stored a
		// value.
		logger.finest("updateRow() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateRowId(int, java.sql.RowId) */
	@Override
	public void updateRowId(int col, RowId value) throws SQLException {
		logger.finest("updateRowId() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateRowId(java.lang.String, java.sql.RowId) */
	@Override
	public void updateRowId(String columnName, RowId value)
			throws SQLException {
		logger.finest("updateRowId() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateSQLXML(int, java.sql.SQLXML) */
	@Override
	public void updateSQLXML(int col, SQLXML value) throws SQLException {
		logger.finest("updateSQLXML() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateSQLXML(java.lang.String, java.sql.SQLXML) */
	@Override
	public void updateSQLXML(String columnName, SQLXML value)
			throws SQLException {
		logger.finest("updateSQLXML() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateShort(int, short) */
	@Override
	public void updateShort(int col, short value) throws SQLException {
		logger.finest("updateShort() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateShort(java.lang.String, short) */
	@Override
	public void updateShort(String columnName, short value)
			throws SQLException {
		logger.finest("updateShort() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateString(int, java.lang.String) */
	@Override
	public void updateString(int col, String value) throws SQLException {
		logger.finest("updateString() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String) */
	@Override
	public void updateString(String columnName, String value)
			throws SQLException {
		logger.finest("updateString() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateTime(int, java.sql.Time) */
	@Override
	public void updateTime(int col, Time value) throws SQLException {
		logger.finest("updateTime()  -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time) */
	@Override
	public void updateTime(String columnName, Time value) throws SQLException {
		logger.finest("updateTime()  -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp) */
	@Override
	public void updateTimestamp(int col, Timestamp value) throws SQLException {
		logger.finest("updateTimestamp()  -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp) */
	@Override
	public void updateTimestamp(String columnName, Timestamp value)
			throws SQLException {
		logger.finest("updateTimestamp() -- Not implemented yet");
	}

	/* @see java.sql.ResultSet#wasNull() */
	@Override
	public boolean wasNull() throws SQLException {
		// Always false, even right after a getter read a null value. Callers needing to detect
		// null must call getObject and compare the result to null, since getInt and similar
		// getters return 0 for null.
		return false;
	}

	/* @see java.sql.Wrapper#isWrapperFor(java.lang.Class) */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			// Logged at INFO on every call, including each call made by unwrap.
			logger.info("Wrapper#isWrapperFor(java.lang.Class) "
							+ "-- true for java.sql.ResultSet ");
			// True for ResultSetImpl and any of its supertypes, such as ResultSet, Wrapper,
			// AutoCloseable and Object. A null iface throws NullPointerException, which is
			// rethrown as an SQLException.
			return iface.isAssignableFrom(ResultSetImpl.class);
		} catch (Exception x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	/* @see java.sql.Wrapper#unwrap(java.lang.Class) */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping never produces another object. It returns this instance cast to the requested
		// type whenever isWrapperFor agrees.
		if (isWrapperFor(iface)) {
			return (T) this;
		}
		// super.getClass() returns the same runtime class as getClass(), so the hint names this
		// object's actual class.
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName()
				+ ". Do you mean " + super.getClass().getCanonicalName()
				+ " instead?");
	}

	/* @see java.sql.ResultSet#getObject(int, java.lang.Class) */
	@SuppressWarnings("unused")
	@Override
	public <T> T getObject(int col, Class<T> type) throws SQLException {
		// Typed retrieval is rejected for every column and type, before any reader access.
		throw new SQLFeatureNotSupportedException(
				"getObject() JDBC4.1 methods not yet implemented");
	}

	/* @see java.sql.ResultSet#getObject(java.lang.String, java.lang.Class) */
	@SuppressWarnings("unused")
	@Override
	public <T> T getObject(String columnName, Class<T> type)
			throws SQLException {
		// The column is looked up first, so an unknown name throws the not-found SQLException
		// before the unsupported-feature one.
		return getObject(findColumn(columnName), type);
	}
}// class ResultSetImpl
