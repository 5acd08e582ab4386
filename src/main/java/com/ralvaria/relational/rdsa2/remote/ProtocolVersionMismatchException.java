/*
 * Raised when the server's protocol version differs from the client's. The message shows both as
 * major.minor, for example server 2.0 against client 1.1.
 */
package com.ralvaria.relational.rdsa2.remote;

@SuppressWarnings("serial")
public class ProtocolVersionMismatchException extends Exception {
	ProtocolVersionMismatchException(byte clientMajorVersion, byte clientMinorVersion, byte serverMajorVersion, byte serverMinorVersion) {
		super("Server protocol version " + serverMajorVersion + "." + serverMinorVersion +
	   " is incompatible with client protocol version " + clientMajorVersion + "." + clientMinorVersion + ".");
	}
}
