package com.ralvaria.relational.rdsa2.remote;

/**
 * An exception that represents the case when an invalid data stream is being deserialized.
 */
public class StreamFormatException extends RuntimeException {
	/**
	 * Initializes a new instance of the StreamFormatException class.
	 * 
	 * @param message
	 *            The exception message.
	 */
	StreamFormatException(String message) {
		super(message);
	}

	/**
	 * Initializes a new instance of the StreamFormatException class.
	 * 
	 * @param innerException
	 *            The inner exception that describes the format exception more closely.
	 */
	StreamFormatException(Exception innerException) {
		// Unchecked, so it can pass through read methods that only declare IOException.
		super(innerException);
	}
}
