package com.ralvaria.rdsa;

/**
 * 
 * Wrapper around a native connection: creates commands and gives access to
 * catalogs, schemas, tables, views, columns and primary keys.
 *<br><br>
 * RDSA Platform support
 */

public class Connection {
	private long obj;

	private native long CreateCommand( long handle );
	private native long CreateCommandBatch( long handle );
	private native long GetSchemaReader( long handle, short schemaId, String[] restrictions ) throws RdsaException;
	private static native String GetCatalog( long handle );
	private static native void SetCatalog( long handle, String catalog );
	private native String[] GetCatalogs( long handle );
	private native DataTypeInfo[] GetDataTypes( long handle );
	private native String[] GetSchema( long handle, String catalog ) throws RdsaException;
	private native String[] GetTables( long handle, String catalog, String schema );
	private native String[] GetViews( long handle, String catalog, String schema );
	private native ColumnInfo[] GetColumns( long handle, String catalog, String schema, String table );
	private native long GetPrimaryKeys( long handle, String catalog, String schema, String table );
	private native void Destroy( long handle );

	public Connection( long _obj )
	{
		obj = _obj;
	}

	public synchronized Command createCommand() 
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return  new Command( CreateCommand( obj ) );
	}
	
	public synchronized CommandBatch createCommandBatch()
	{
		if( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return  new CommandBatch( CreateCommandBatch( obj ) );
	}

	public synchronized DataReader getSchemaReader( SchemaCollection collection,
		String[] restrictions) throws RdsaException
		{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		trimSchemaCollectionRestrictions( restrictions );
		return new DataReader( GetSchemaReader( obj, collection.getID(), restrictions ) );
	}

	// restrictions containing a '%' wildcard are dropped (set to null)
	private void trimSchemaCollectionRestrictions( String[] restrictions ) {
		if( restrictions == null ) return;
		for( int i = 0; i < restrictions.length; i++ )
		{
			if( restrictions[ i ] != null && restrictions[ i ].contains( "%" ))
				restrictions[ i ] = null;
		}
	}

	/**
	 * Sets Catalog for next reference
	 * @param cat
	 * @throws RdsaException
	 */
	public synchronized void setCatalog( String cat ) throws RdsaException 
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		SetCatalog( obj, cat );
	}
	/**
	 * returns the current catalogue name
	 * @return
	 */
	public synchronized String getCatalog( )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return GetCatalog( obj );
	}
	/**
	 * returns an array of the Catalogs
	 * @return
	 */
	public synchronized String[] getCatalogs()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return GetCatalogs( obj );
	}
	/**
	 * returns an array of the DataTypeInfo
	 * @return
	 */
	public synchronized DataTypeInfo[] getDataTypes()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return GetDataTypes( obj );
	}
	/**
	 * retrieves the schema string array of the requested catalogue,
	 * or null if the backend reports an error
	 * @param cat
	 * @return
	 */
	public synchronized String[] getSchema( String cat )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		try {
			return GetSchema( obj, cat );
		} catch( RdsaException e) {
			return null;
		}
	}
	/**
	 * retrieves a String Array with the tables in the given Catalogue and Schema
	 * @param cat
	 * @param schema
	 * @return
	 */
	public synchronized String[] getTables( String cat, String schema )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return GetTables( obj, cat, schema );
	}
	/**
	 * retrieves a String Array with the views in the given Catalogue and Schema
	 * @param cat
	 * @param schema
	 * @return
	 */
	public synchronized String[] getViews( String cat, String schema )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return GetViews( obj, cat, schema );
	}
	/**
	 * retrieves the columns of a table within a schema and catalog 
	 * @param cat
	 * @param schemaP
	 * @param tableP
	 * @return
	 */
	public synchronized ColumnInfo[] getColumnInfo( String cat, String schemaP, String tableP )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return GetColumns( obj, cat, schemaP, tableP );
	}
	/**
	 * retrieves a reader over the primary keys of a table within a schema and catalog
	 * @param cat
	 * @param schema
	 * @param tableP
	 * @return
	 */
	public synchronized DataReader getPrimaryKeys( String cat, String schema, String tableP )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Connection object missing" );
		return new DataReader( GetPrimaryKeys( obj, cat, schema, tableP ) );
	}

	public synchronized void close()
	{
		if ( obj != 0 )
		{
			Destroy( obj );
			obj = 0;
		}
	}
	
	public void finalize()
	{
		close();
	}

}
