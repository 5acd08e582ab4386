/*
 * Shows a DataReader's rows under a new set of columns, each defined by a name, a reported
 * java.sql.Types code, a position and a function code. addColumn appends to four parallel vectors
 * that stay in step, and cols counts the entries. getObject uses the function code to copy an
 * original column, convert a type code to a type or name, or return a constant or the row number.
 * MappedResultSetMetaData reads these vectors and cols directly to describe the columns.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.RDSADataType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MappedResultSet extends ResultSetImpl {
	
	/**
	 * Table name that MappedResultSetMetaData reports as getTableName.
	 */
	String name;
	ResultSet rs;
	
	public MappedResultSet(DataReader reader, String tableName, DatabaseMetaDataImpl md) {
		// No statement is passed, only the reader.
		super(null, reader);
		this.name = tableName;
		this.dbmd = md;    
		this.logger = md.logger;
	}
	
	/**
	 * The null initializer runs before the constructor body, so the metadata assigned there is
	 * kept. A null here makes TYPENAMEFUNCTION fall back to RDSADataType names.
	 */
	private DatabaseMetaDataImpl dbmd = null;
	Vector<String> columns = null;
	Vector<Integer> dataType = null;
	/**
	 * Original 1-based column to read, or for CONSTNUMBERFUNCTION the number returned itself.
	 * ORDINALFUNCTION, CONSTYESFUNCTION and CONSTNOFUNCTION ignore it.
	 */
	Vector<Integer> orgpos = null;
	Vector<Integer> funcType = null;
	
	//status values for funcType
	static final int DEFAULTFUNCTION	= 0;
	/**
	 * Function codes stored in funcType that choose the branch in getObject(int).
	 */
	static final int DATATYPEFUNCTION	= 1;
	static final int TYPENAMEFUNCTION	= 2;
	static final int CONSTNUMBERFUNCTION= 3;
	static final int COLUMNSIZEFUNCTION = 4;
	
	static final int ORDINALFUNCTION	= 10;
	
	static final int YESNOFUNCTION =	  16;
	static final int CONSTYESFUNCTION=	  17;
	static final int CONSTNOFUNCTION=	  18;
	
	int rows=0;
	int cols=0;
	
	//Map the name of Types as defined in RDSA to their respective Java types
	static
	{
		// Assigns a new map to the inherited static field, holding one entry from Cti_Ui4's name
		// to Integer.
		defaultTypes = new HashMap<String, Class<?>>();
		defaultTypes.put(RDSADataType.Cti_Ui4.name(), Integer.class);
	}
	
	int addColumn(String name, int pos) {
		// A plain copy of column pos, reported as VARCHAR.
		return addColumn(name, Types.VARCHAR, DEFAULTFUNCTION, pos);
	}
	
	int addColumn(String name, int myType, int ftype, int pos) {
		// All four vectors are created together on the first add, so they keep equal length.
		if (this.columns == null) {
			columns = new Vector<String>();
			dataType = new Vector<Integer>();
			orgpos = new Vector<Integer>();
			funcType = new Vector<Integer>();
		}
		columns.add(name);
		dataType.add(myType);
		orgpos.add(pos);
		funcType.add(ftype);
		cols++;
		// Returns the new column's 1-based index, so a third call returns 3.
		return cols;
	}
	
	public MappedResultSetMetaData getMetaData() throws SQLException {
		return new MappedResultSetMetaData(this);
	}
	
	public Object getObject(int col) throws SQLException {
		// Columns are 1-based. An index above cols fails inside the try and throws SQLException.
		if ( col <= 0 ) {
			throw new IndexOutOfBoundsException("Column = " + col);
		}
		try {
		switch (funcType.get(col-1)) {
			case DEFAULTFUNCTION:
				logger.finest("Mapping " + this.columns.get(col-1) +" to Original Column " + orgpos.get(col-1));
				return super.getObject(orgpos.get(col-1));
			case DATATYPEFUNCTION:
				// The original column holds a numeric type code, which is converted to a SQL type
				// through RDSADataType.
				int code = (Integer)super.getObject(orgpos.get(col-1));
				RDSADataType t = RDSADataType.get(code);
				return t.sqlType();
			case TYPENAMEFUNCTION:
				int typeCode = this.getInt(orgpos.get(col-1)); //parent column holding the correct code
				if ( this.dbmd == null ) {
					RDSADataType type = RDSADataType.get(typeCode);
					return type.name();
				} else {
					return this.dbmd.getNameForRDSAType(typeCode);
				}
			case CONSTNUMBERFUNCTION:
				logger.finest("Mapping " + this.columns.get(col-1) +" to Const Number " + orgpos.get(col-1));
				// The stored position is the value itself, so addColumn(name, t,
				// CONSTNUMBERFUNCTION, 7) yields 7 on every row.
				return orgpos.get(col-1);
			case COLUMNSIZEFUNCTION:
				logger.warning("MappedResultSet.getObject(COLUMNSIZE) special function");
				// Fixed original columns 13 and then 15 are read, whatever position this column
				// stores.
				Object size = super.getObject(13);
				if (size == null) {
					size = super.getObject(15);
				}
				return size;
			case ORDINALFUNCTION:
				logger.finest("Ignoring " + orgpos.get(col-1) + " for ORDINALFUNCTION = " + curRow + "+1");
				// The stored position is ignored, and the value is the inherited row counter plus
				// one.
				return curRow +1;
			case YESNOFUNCTION:
				try {
					return (this.getBoolean(orgpos.get(col-1))) ? "YES" : "NO";
				} catch (Exception e) {
					// A failed boolean read leaves the switch, and the column yields an empty
					// string.
					break;
				}
			case CONSTYESFUNCTION:
				return "YES";
			case CONSTNOFUNCTION:
				return "NO";
			default:
				// An unknown function code is logged and read as null.
				logger.warning("funcType " + funcType.get(col-1).toString() + "in column " + col + " unknown");
				return null;
		}
		return "";
		} catch (Exception e) {
			// Any failure is printed and thrown, so it is not taken for a null value.
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public Object getObject(String columnLabel)  throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public int findColumn(String name) throws SQLException {
		for (int i=0; i< cols; i++) {
				// Matching ignores case, and the first match wins when names repeat.
				if ( columns.elementAt(i).equalsIgnoreCase(name)) {
					return i+1;
				}
		}
		throw new SQLException("Column Name " + name + " not found");
	}
	
	public Object getObject(int col, Map<String, Class<?>> map) throws SQLException {
		try {
			// Reads the original column directly, without the function code. The map key is the
			// value's class string, such as "class java.lang.Integer". A missing key or a null
			// value throws inside the try and is rethrown as SQLException.
			Object o = super.getObject(orgpos.get(col-1));
			String typeName = o.getClass().toString();
			return map.get(typeName).cast(o);		
		} catch (Exception e) {
			throw new SQLException(e.getMessage()); 
		}
	}
}
