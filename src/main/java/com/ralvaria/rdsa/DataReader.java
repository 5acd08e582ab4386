package com.ralvaria.rdsa;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * Reads the results of a query from the native reader object, row by row
 * or in byte blocks.
 */
public class DataReader {
	private long obj;
	private int maxSize;
	private ByteBuffer buffer;
	private static final short CorrectOrderInfo = (short)0xFEFF;
	private int curpos;

	private native SchemaInfo[] GetSchemaInfo( long obj );
	private native boolean Read( long obj );
	private native Object GetObject( long obj, int ordinal );
	private native Object[] ReadRow( long obj );
	private native ByteBuffer ReadChunk( long obj );
	private native void Close( long obj );
	private native void Destroy( long obj );

	private DataReader() { } // prohibit default c'tor

	public DataReader( long _obj )
	{
		obj = _obj;
		maxSize=0;
	}

	public void setBlockSize(int size) {
		maxSize=size;
	}

	public synchronized SchemaInfo[] getSchemaInfo()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "DataReader object missing" );
		return GetSchemaInfo( obj );
	}

	public synchronized boolean next()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "DataReader object missing" );
		return Read( obj );
	}

	public synchronized ByteBuffer readBlock(){
		if ( obj == 0 )
			throw new IllegalStateException( "DataReader object missing" );
		buffer=ReadChunk(obj);
		// with no further chunk the sentinel position tells readbuffered that the data has ended
		if (buffer==null) { curpos=Integer.MAX_VALUE; return null; }
		// the leading byte order mark tells whether the buffer's byte order has to be swapped
		short orderInfo= buffer.getShort();
		if(orderInfo != CorrectOrderInfo) {
			if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
				buffer.order(ByteOrder.LITTLE_ENDIAN);
			} else {
				buffer.order(ByteOrder.BIG_ENDIAN);
			}
		}
		assert(buffer.limit()<=maxSize);
		curpos=0;
		return buffer;
	}

	public synchronized Object[] readbuffered(){
		if (buffer==null) readBlock();
		if (buffer!=null && curpos>=buffer.limit()) readBlock();  
		if (curpos==Integer.MAX_VALUE) return null; 
		return getRow();
	}

	// row decoding from the buffer is not implemented
	private Object[] getRow() {
		throw new UnsupportedOperationException("row decoding from the buffer is not implemented");
	}

	public synchronized Object[] read()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "DataReader object missing" );
		return ReadRow( obj );
	}

	public synchronized Object getObject( int col )
	{
		if ( obj == 0 )
			throw new IllegalStateException( "DataReader object missing" );
		if (col < 0 )
			throw new IndexOutOfBoundsException( "Col=" + col );
		return GetObject( obj, col );
	}

	public synchronized void close()
	{
		if ( obj == 0 )
			throw new IllegalStateException( "DataReader object missing" );
		Close( obj );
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
