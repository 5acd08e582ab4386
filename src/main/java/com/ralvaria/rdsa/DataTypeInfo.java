/*
 * Holds one data type's name, type code, size, nullability and a signedness flag reported as true,
 * false or unknown.
 */
package com.ralvaria.rdsa;

/**
 * 
 * Describes an RDSA data type: name, type, size, signedness and nullability.<br><br>
 * RDSA Platform support
 */
public class DataTypeInfo {
	private String name;
	private boolean nullable;
	private int type;
	private int size;
	private short iUnsigned;

	private DataTypeInfo() {}

	public DataTypeInfo( String name, int type, int size, int isUnsigned, boolean isNullable)
	{
		this.name = name;
		this.type = type;
		this.iUnsigned = (short)isUnsigned;
		this.nullable = isNullable;
		this.size = size;
	}

	public String getName() {
		return name;
	}
	public boolean isNullable() {
		return nullable;
	}
	public int getType() {
		return type;
	}
	public int getSize() {
		return size;
	}
	/**
	 * 1 gives true, 0 gives false, and any other value, such as -1, gives null, which is why the
	 * return type is the boxed Boolean.
	 */
	public Boolean isUnsigned() {
		if( iUnsigned == 1 )
			return true;
		else if( iUnsigned == 0 )
			return false;
		return null;
	}
}
