/*
 * Wraps a native DAS connection handle. The constructor opens it through ConnectDAS with
 * cp1252-encoded user and password and NativeRDSA's certificate. createConnection opens OLE DB
 * connections on it, and close releases it. A zero handle means closed.
 */
package com.ralvaria.rdsa;

import java.nio.charset.Charset;

public class RDSAChannel {
	
	long obj;
	static Charset windowsCharset = Charset.forName("cp1252");

	static native long ConnectDAS( String rdsaURL, byte[] user, byte[] password, String certificate);
	static native long ConnectOLEDB( long handle, String initString) throws RdsaException;
	static native void Destroy(long handle) ;
	
	@SuppressWarnings("unused")
	private RDSAChannel() { }
	
	public RDSAChannel(String rdsaURL, String user, String pwd ) {
		obj = ConnectDAS(rdsaURL, encodeForWindows(user), encodeForWindows(pwd), NativeRDSA.cert );
	}
	
	synchronized public Connection createConnection(String provider) throws RdsaException {
		// A closed or never-opened channel rejects new connections.
		if ( obj == 0 ) throw new IllegalStateException("RDSAChannel object missing");
		return new Connection(ConnectOLEDB(obj, provider));
	}
	
	synchronized public void close() {
		// Zeroing the handle makes a later close, such as the one from finalize, do nothing.
		if ( obj != 0 ) {
			Destroy( obj );
			obj = 0;
		}
	}

	public void finalize() {
		close();
	}

	private byte[] encodeForWindows(String s) {
		return windowsCharset.encode(s).array();
	}
}
