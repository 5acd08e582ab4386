/*
 * Transport for one request: write the request to the stream it provides, then execute that stream
 * to get the reply.
 */
package com.ralvaria.relational.rdsa2.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IChannel {
	OutputStream createRequestStream() throws IOException;
	InputStream executeRequest(OutputStream requestStream) throws IOException;
}
