/*
 * Reports prepared statement parameter metadata from a DataTypeInfo array, one entry for each
 * 1-based parameter index. Indexes outside 1 to the array length give fixed fallbacks (Types.NULL,
 * a null name, precision 0, unknown nullability, not signed) instead of exceptions. Every
 * parameter is reported as IN mode with class Object.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataTypeInfo;

import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ParameterMetaDataImpl implements ParameterMetaData {

	private DataTypeInfo [] pmd = null;
	
	private ParameterMetaDataImpl() {
	}

	public ParameterMetaDataImpl(DataTypeInfo[] parameters) {
		pmd = parameters;
	}

	@Override
	public String getParameterClassName(int param) throws SQLException {
		return Object.class.getCanonicalName();
	}

	@Override
	public int getParameterCount() throws SQLException {
		// With no array, the count is zero.
		if ( this.pmd == null) {
			return 0;
		} else {
			return pmd.length;
		}
	}

	@Override
	public int getParameterMode(int param) throws SQLException {
		return ParameterMetaData.parameterModeIn;
	}

	@Override
	public int getParameterType(int i) throws SQLException {
		if ( i >= 1 && i <= pmd.length ) {
			return this.pmd[i-1].getType();
		}
		return Types.NULL;
	}

	@Override
	public String getParameterTypeName(int i) throws SQLException {
		if ( i >= 1 && i <= pmd.length ) {
			return this.pmd[i-1].getName();
		}
		return null;
	}

	@Override
	public int getPrecision(int i) throws SQLException {
		if ( i >= 1 && i <= pmd.length ) {
			// Precision is the entry's size.
			return this.pmd[i-1].getSize();
		}
		return 0;
	}

	@Override
	public int getScale(int i) throws SQLException {
		if ( i <= pmd.length ) {
			return 0;
		}
		return 0;
	}

	@Override
	public int isNullable(int i) throws SQLException {
		if ( i >= 1 && i <= pmd.length ) {
			// The entry's flag maps to columnNullable or columnNoNulls.
			return ( this.pmd[i-1].isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls);
		}
		return ResultSetMetaData.columnNullableUnknown;
	}

	@Override
	public boolean isSigned(int i) throws SQLException {
		if ( i >= 1 && i <= pmd.length ) {
			//MAY BE NULL
			if ( this.pmd[i-1].isUnsigned() == null) {
				// An unknown signedness is reported as not signed.
				return false;
			}
			// Signed is the inverse of the unsigned flag, so FALSE gives true.
			return !this.pmd[i-1].isUnsigned().booleanValue();
		}
		return false;
	}
	
	/********************Wrapper*************************/
	
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			// True for ParameterMetaDataImpl and its supertypes, such as ParameterMetaData.
			return iface.isAssignableFrom(ParameterMetaDataImpl.class);
		} catch (Exception x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (this.isWrapperFor(iface)) {
			// The unchecked cast holds, since isWrapperFor confirmed that the type is assignable.
			return (T)this;
		}
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() +
				". Do you mean " + super.getClass().getCanonicalName() + " instead?");
	}

}
