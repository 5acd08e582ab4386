package com.ralvaria.rdsa;

/**
 * 
 * RDSA Platform support
 * 
 * Describes a column: its catalog, schema, table, name, nullability, RDSA data type
 * and ordinal position.
 */
public class ColumnInfo {
	String m_Catalog;
	String m_Schema;
	String m_Table;
	String m_Name;
	boolean m_IsNullable;
	int m_DataType;
	int m_OrdinalPosition;

	public ColumnInfo(String catalog, String schema, String table, String name, boolean nullable, int dataType, int ordinalPosition) {
		m_Catalog=catalog;
		m_Schema=schema;
		m_Table=table;
		m_Name=name;
		m_IsNullable=nullable;
		m_DataType=dataType;
		m_OrdinalPosition=ordinalPosition;
	}

	public ColumnInfo(String name, boolean nullable, int dataType, int ordinalPosition) {
		m_Name=name;
		m_IsNullable=nullable;
		m_DataType=dataType;
		m_OrdinalPosition=ordinalPosition;
	}
	/**
	 * adds Catalog, Schema and Table for columns created without them
	 * @param catalog
	 * @param schema
	 * @param table
	 */
	public void addCatalogSchemaTable(String catalog, String schema, String table) {
		m_Catalog=catalog;
		m_Schema=schema;
		m_Table=table;
	}

	public String getCatalog() 	{	return m_Catalog;	}
	public String getSchema() { return m_Schema;	}
	public String getTable() 		{	return m_Table;	}
	public String getName() 	{	return m_Name;	}
	public boolean isNullable() {	return m_IsNullable; }
	/**
	 * returns the RDSA data type of the column
	 * @return
	 */
	public int getDataType() 		{ return m_DataType;}
	public int getOrdinalPosition( ) 	{ return m_OrdinalPosition; }
	/**
	 * returns the SQL type of the column
	 * @return
	 */
	public int getSQLType() {
		RDSADataType t=RDSADataType.get(m_DataType);
		return t.sqlType();		
	}
	/**
	 * returns the name of the RDSA data type of the column
	 * @return
	 */
	public String getTypeName() {
		RDSADataType t=RDSADataType.get(m_DataType);
		return t.name();		
	}
}
