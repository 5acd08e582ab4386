/*
 * Names the schema collections that can be listed. getID is the ordinal, so reordering the
 * constants changes their IDs.
 */
package com.ralvaria.rdsa;

public enum SchemaCollection {
	List,         // to list the collections defined here
	Catalogs,
	Schemas,
	Tables,
	Views,
	Columns,
	PrimaryKeys,
	ForeignKeys,
	Indexes,
	DataTypes;
	
	public short getID() { return ((short) ordinal()); }
	
	/**
	 * Returns null for unknown names and for null, because valueOf's exceptions are caught.
	 */
	public static SchemaCollection findName(String name) {
		try  { return SchemaCollection.valueOf(name); }
		catch(Exception x) { return null; }
	}

}
