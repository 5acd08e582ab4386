/*
 * Answers JDBC column metadata for a result set from the schema array that the result set's reader
 * supplies at construction. A 1-based column index n maps to schema entry n-1, and the column
 * count, names and type codes come straight from that array. Type names go through the
 * connection's DatabaseMetaDataImpl, which is fetched on first use and kept. Most other properties
 * return fixed values for every column.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.RDSADataType;
import com.ralvaria.rdsa.SchemaInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaImpl implements ResultSetMetaData {

	/**
	 * Shared by all instances; while true, the placeholder catalog, schema, table and isSigned
	 * methods print a notice to standard output on each call.
	 */
	static boolean debug = true;
	ResultSetImpl rs = null;
	private DatabaseMetaDataImpl dbmd = null;
	/**
	 * Stays null when there is no result set or reader; the lookups below then report 0 columns,
	 * an empty name or type 0.
	 */
	private SchemaInfo[] rdsaSchema = null;

	/**
	 * Private constructor
	 */
	private ResultSetMetaImpl() {		
	}

	/**
	 * @param _rs ResultSet to provide MetaData 
	 */
	public ResultSetMetaImpl(ResultSetImpl _rs){
		this.rs = _rs;
		if (this.rs != null && this.rs.rdsaReader != null) {
			this.rdsaSchema = rs.rdsaReader.getSchemaInfo(); 
		}
	}

	/* Unused items 
	 * 
	 * @see java.sql.ResultSetMetaData#getCatalogName(int)
	 */
	@Override
	public String getCatalogName(int column) throws SQLException {
		if (debug){
			System.out.println("RSMeta getCatalogName() -- Not implemented");
		}
		return "<Catalog>";
	}
	@Override
	public String getSchemaName(int column) throws SQLException {
		if (debug){
			System.out.println("RSMeta getSchemaName() -- Not implemented");
		}
		return "<Schema>";
	}
	@Override
	public String getTableName(int column) throws SQLException {
		if (debug){
			System.out.println("RSMeta getTableName() -- Not implemented");
		}
		return "<Table>";
	}
	@Override
	public String getColumnClassName(int column) throws SQLException {
		return Object.class.getCanonicalName();
	}
	/** Column count (known from construction)
	 * @see java.sql.ResultSetMetaData#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return (this.rdsaSchema == null) ? 0 : this.rdsaSchema.length;
	}
	
	/** column size 
	 * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
	 */
	@Override
	public int getColumnDisplaySize(int col) throws SQLException {
		int size;
		// Without a schema every column reports width 10.
		if (rdsaSchema == null) return 10;
		try {
			// Width is the column name's length plus 4, so a column named "TAG" gives 7; an index
			// outside 1..count fails on the array and is rethrown as SQLException.
			size = rdsaSchema[col-1].getName().length() + 4;
			rs.logger.finest("Col "+col+" : displaySize ="+size);
			return size;
		} catch (Exception e) {
			rs.logger.severe(e.getClass().getSimpleName()+": "+e.getMessage());			
			throw new SQLException(e);
		}
	}
	/* 
	 * @see java.sql.ResultSetMetaData#getColumnLabel(int)
	 */
	@Override
	public String getColumnLabel(int i) throws SQLException {
		return this.getColumnName(i);
	}
	/*  
	 *  @see java.sql.ResultSetMetaData#getColumnName(int)
	 * @return empty string if no schema is available
	 */
	@Override
	public String getColumnName(int i) throws SQLException {
		try {
			// A null schema raises NullPointerException and yields ""; an out-of-range index
			// becomes SQLException instead.
			return this.rdsaSchema[i-1].getName();
		} catch (NullPointerException e) {
			return "";			
		} catch (Exception e) {
			throw new SQLException(e);
		} 
	}
	
	/* getColumnType
	 *   (non-Javadoc)
	 * @see java.sql.ResultSetMetaData#getColumnType(int)
	 * returns 0 if no schema is available
	 */
	@Override
	public int getColumnType(int col) throws SQLException {
		try {
			// The stored RDSA type code is mapped through RDSADataType to a java.sql.Types code;
			// any NullPointerException, such as from a null schema, gives 0.
			return RDSADataType.get(rdsaSchema[col-1].getType()).sqlType();
		} catch (NullPointerException e) { return 0; } 
		   catch (Exception e) { throw new SQLException(e); }	
	}
	
	@Override
	public String getColumnTypeName(int col) throws SQLException {
		try {
			if (rs==null && rdsaSchema != null) {
				return rdsaSchema[col-1].getName(); // For RowSet
			} else {
				// The metadata object is taken from the statement's connection only once and
				// cached in dbmd for later columns.
				if (dbmd== null && rs != null && rs.parent != null) {
					dbmd = (DatabaseMetaDataImpl) rs.parent.getConnection().getMetaData();
				}
				int myType = 0;
				// With no schema, the name for type 0 is looked up; with no result set or no
				// statement behind it, the type's own name is given.
				if (rdsaSchema != null) {
					myType = rdsaSchema[col-1].getType();
				}
				// Without connection metadata the RDSADataType constant's own name is returned.
				return (dbmd == null) ? RDSADataType.get(myType).name() : dbmd.getNameForRDSAType(myType);
			}
		} catch (Exception e) { throw new SQLException(e); }
	}
	@Override
	public int getPrecision(int col) throws SQLException {	
		// Every column reports precision 0 and scale 1, whatever its type.
		return 0;
	}
	@Override 	
	public int getScale(int col) throws SQLException {
		return 1;
	}
	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}
	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return false;
	}
	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}
	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}
	@Override
	public int isNullable(int column) throws SQLException {
		// columnNullable is the ResultSetMetaData constant, so every column is reported as
		// nullable.
		return columnNullable;
	}
	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return false;
	}
	@Override
	public boolean isSearchable(int column) throws SQLException {
		return false;
	}
	@Override
	public boolean isSigned(int column) throws SQLException {
		if (debug){
			System.out.println("RSMeta#isSigned(col) -- Not implemented");
		}
		return false;
	}
	@Override
	public boolean isWritable(int column) throws SQLException {
		return false;
	}
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
		   if (rs != null)
			   rs.logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSetMetaData ");
		   // True when iface is this class or one of its supertypes, such as ResultSetMetaData or
		   // Object.
		   return iface.isAssignableFrom(ResultSetMetaImpl.class); 
		} catch (Exception x){ 
		   throw new SQLException(x.getMessage(),x);  
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
	    // Unwrapping succeeds only for the types isWrapperFor accepts and returns this same
	    // object; any other type throws.
	    if (isWrapperFor(iface)) {
	      return (T) this;
	    }
	    throw new SQLException("Cannot unwrap to "+iface.getCanonicalName()
	       +". Do you mean "+super.getClass().getCanonicalName()+" instead?");
	}
}
