package com.ralvaria.relational.rdsa2.remote;

import java.io.IOException;
import java.io.InputStream;

public class DoubleBufferInputStream extends InputStream {
	private byte[] _readBuffer;
	private int _readBufferPosition = 0;
	private int _readBufferSize = 0;
	private byte[] _writeBuffer;
	private int _writeBufferPosition = 0;
	private boolean _isWritingClosed = false;
	private IOException _exception = null;
	
	private final Object _syncLock = new Object();
	
	public DoubleBufferInputStream(int size) {
		_writeBuffer = new byte[size];
		_readBuffer = new byte[size];
	}
	
	@Override
	public int read() throws IOException {
		// According to API documentation, this method should block until a byte can be read.
		
		byte[] array = new byte[1];
		int read = 0;
		while ((read = read(array, 0, 1)) == 0) { }
		
		if (read < 0)
			return read;
		
		// Convert to a non-negative int.
		return 0xff & array[0];
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		// According to API documentation, this method should return 0 only if length is 0.
		if (count == 0) // < 0 may represent an end of stream condition.
			return 0;
		
		if (buffer == null)
			throw new NullPointerException();
		
		// Switch buffers, if necessary
		if (_readBufferSize == _readBufferPosition)
			switchBuffers();
		
		// Check if we have reached the end of the stream.
		if (this._isWritingClosed && _readBufferSize == _readBufferPosition) {
			if (this._exception == null)
				return -1;
			
			throw _exception;
		}

		// Copy number of bytes as the minimum of how many bytes we can and should supply
		int bytesToRead = Math.min(count, _readBufferSize - _readBufferPosition);
		synchronized (_syncLock) {
			System.arraycopy(_readBuffer, _readBufferPosition, buffer, offset, bytesToRead);
			
			_syncLock.notify();
		}
		
		_readBufferPosition += bytesToRead;
		
		return bytesToRead;
	}
	
	public void write(byte[] buffer, int offset, int count) {
		if (_isWritingClosed)
			throw new IllegalStateException();
		
		if (count == 0)
			return;
		
		if (buffer == null)
			throw new NullPointerException();

		int writtenBytes = 0;
		while (writtenBytes < count) {
			synchronized (_syncLock) {
				while (_writeBufferPosition == _writeBuffer.length) {
					try {
						_syncLock.wait();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
			
			// Copy as many bytes as remain to be written and fit into the write buffer
			int bytesToWrite = Math.min(count - writtenBytes, _writeBuffer.length - _writeBufferPosition);
			
			System.arraycopy(buffer, offset + writtenBytes, _writeBuffer, _writeBufferPosition, bytesToWrite);
			
			_writeBufferPosition += bytesToWrite;
			writtenBytes += bytesToWrite;
			
			if (_writeBufferPosition == _writeBuffer.length) {
				synchronized (_syncLock) {
					_syncLock.notify();
				}
			}
		}
	}
	
	public void setException(IOException exception) {
		_exception = exception;
	}
	
	// This method just closes the stream from further writing.
	// Reading from the stream can still continue if there are bytes that remained unread.
	public void closeWriting() {
		_isWritingClosed = true;
		synchronized (_syncLock) {
			_syncLock.notify();
		}
	}
	
	private void switchBuffers() {
		synchronized(_syncLock) {
			while ((_writeBufferPosition < _writeBuffer.length && !_isWritingClosed) || (_readBufferPosition < _readBufferSize))
			{
				try {
					_syncLock.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			
			byte[] tmpBuf = _readBuffer;
			_readBuffer = _writeBuffer;
			_writeBuffer = tmpBuf;
			
			_readBufferPosition = 0;
			_readBufferSize = _writeBufferPosition;
			_writeBufferPosition = 0;
			
			_syncLock.notify();
		}
	}
}
