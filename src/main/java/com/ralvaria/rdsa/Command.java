/*
 * Wraps a native command handle, forwarding query text, parameter metadata and executions to
 * native methods and wrapping query results in DataReader objects. A handle value of 0 marks a
 * missing or destroyed command; the other public methods check it, directly or through the
 * overload they delegate to, and throw IllegalStateException. destroy, also run by finalize,
 * releases the handle once.
 */
package com.ralvaria.rdsa;

/**
 * 
 * Executes queries on the native command object held by this wrapper.
 * 
 */

public class Command {
	protected long obj;
	private native void SetCommandText( long handle, String query );
	private native DataTypeInfo[] GetParameterMetaData( long handle );
	private native int ExecuteNonQueryP( long handle, Object[] parametervalues ) throws RdsaException;
	private native int ExecuteNonQueryP2( long handle, int rows, int cols, Object[][] parametervalues ) throws RdsaException;
	private native long ExecuteReader( long handle, Object[] parametervalues ) throws RdsaException;
	private native void Cancel( long handle );
	private native void Destroy( long handle );

	Command( long _obj )               // only to be called from a connect
	{
		obj = _obj;
	}

	public synchronized void setCommandText( String query )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Command object missing" );
		SetCommandText( obj, query );
	}

	public synchronized DataTypeInfo[] getParameterMetaData()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Command object missing" );
		return GetParameterMetaData( obj );
	}

	public synchronized int executeNonQuery() throws RdsaException
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Command object missing" );
		return ExecuteNonQueryP( obj, null );
	}

	/**
	 * A null Parameters object falls back to the unparameterised call.
	 */
	public synchronized int executeNonQuery(Parameters parameters) throws RdsaException
	{
		if ( parameters==null ) return executeNonQuery();
		if ( obj == 0 )  throw new IllegalStateException( "Command object missing" );
		// A single row goes out as a flat value array; several rows go out as a two-dimensional
		// array with their row and column counts.
		if (parameters.getRows()==1) 	return ExecuteNonQueryP( obj, parameters.getArray1() );
		else return ExecuteNonQueryP2(obj, parameters.getRows(), parameters.getCols(), parameters.getArray2());
	}

	public synchronized DataReader executeReader() throws RdsaException
	{
		if ( obj == 0 )
			throw new IllegalStateException( "Command object missing" );
		return new DataReader( ExecuteReader( obj,null ) );

	}

	public synchronized DataReader executeReader(Parameters parameters) throws RdsaException
	{
		if ( parameters==null) return executeReader();
		if ( obj == 0 )
			throw new IllegalStateException( "Command object missing" );
		// Only the current parameter row is passed, so a reader executes one row at a time.
		return new DataReader( ExecuteReader( obj, parameters.getCurrent() ) );

	}

	/**
	 * Not synchronized, so a cancel request does not wait for the lock held by a running execute
	 * call.
	 */
	public void cancel()
	{	
		if ( obj == 0 )
			throw new IllegalStateException( "Command object missing" );
		if( obj != 0 )
			Cancel( obj );
	}

	public synchronized void destroy()
	{
		if ( obj != 0 )
		{
			Destroy( obj );
			// Zeroing the handle makes repeated destroy calls and the later finalize do nothing.
			obj = 0;
		}
	}

	public void finalize()
	{
		destroy();
	}

}
