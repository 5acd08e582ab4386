/*
 * Describes a MappedResultSet's columns by reading its column vectors and count directly, with a
 * fixed catalog name and the result set's table name.
 */
package com.ralvaria.jdbc;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Types;

public class MappedResultSetMetaData extends ResultSetMetaImpl {

	MappedResultSetMetaData(MappedResultSet rs) {
		super(rs);
	}

	public String getCatalogName(int column) throws SQLException {
		return "MappedTables";
	}

	public int getColumnCount() {
		return ((MappedResultSet)rs).cols;
	}

	public String getColumnName(int i) throws SQLException {
		String cName = ((MappedResultSet)rs).columns.elementAt(i-1);
		rs.logger.finest("Column " +i + " = " + cName);
		return cName;
	}

	public int getColumnType(int col) throws SQLException {
		int type = ((MappedResultSet)rs).dataType.elementAt(col-1);
		rs.logger.finest("Column " + col + " Type = " + type);
		return type;
	}

	public String getColumnTypeName(int col) throws SQLException {
		int type = getColumnType(col);
		// Finds the java.sql.Types constant whose value equals the code, so 12 gives "VARCHAR".
		// With no match it returns "unknown (code)".
		Field[] fields = Types.class.getFields();
		for(Field f : fields){
			 try {
				// Reads static int constants, so the instance argument is null.
				int value = f.getInt(null);
				if(value == type){
					String name = f.getName();
					rs.logger.finest("Column TypeName = " + name);
					return name;
				}
			} catch (IllegalAccessException x) {
				// The first inaccessible constant ends the search with this text.
				return "Illegal Access";
			}
		}
		return "unknown ("+type+")";
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		String cName = ((MappedResultSet)rs).columns.elementAt(col-1);
		// Width is twice the name length plus 4, so "STATUS" gives 16.
		int size = cName.length()*2 + 4;
		rs.logger.finest(cName + " = Col " + col + " : displaySize ="+size);
		return size;
	}

	public String getTableName(int column) throws SQLException {
		return ((MappedResultSet)rs).name;
	}

}
