/*
 * Collects query strings and sends them together to a native batch handle. The list is not emptied
 * by executeBatch, so callers call clear before building a new batch. A handle of 0 means
 * released.
 */
package com.ralvaria.rdsa;

import java.util.Vector;

public class CommandBatch extends Command
{
	private Vector<String> queries = new Vector<String>();

	private native int[] ExecuteBatch( long handle, String[] batch ) throws RdsaException; 
	private native void Cancel( long handle );
	private native void Destroy( long handle );
	
	CommandBatch( long _obj )
	{
		super( _obj );
	}

	public synchronized void clear()
	{
		queries.clear();
	}
	
	public synchronized void addCommand( String query )
	{
		queries.add( query );
	}
	
	public synchronized int[] executeBatch() throws RdsaException
	{
		if ( obj == 0 )
			throw new IllegalStateException( "CommandBatch object missing" );
		String[] qArray = new String[queries.size()];
		// The queries are copied into an array in the order they were added.
		return ExecuteBatch( obj, queries.toArray(qArray) );
	}

	public void cancel()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "CommandBatch object missing" );
		Cancel( obj );
	}
	
	public synchronized void destroy()
	{
		if ( obj != 0 )
		{
			Destroy( obj );
			obj = 0;
		}
	}
	
	public void finalize()
	{
		destroy();
	}

}
