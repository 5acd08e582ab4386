/*
 * Sends each request as an HTTPS POST and returns the response as a stream that a background
 * thread fills. createRequestStream may first get a Negotiate token through a JAAS Kerberos login,
 * used when no Basic credentials were given. It then opens and sets up the connection and wraps it
 * in an HttpChannelOutputStream. executeRequest must then be called with that same stream to flush
 * it and start the reader thread, which copies the response into a DoubleBufferInputStream for the
 * caller. Failures before reading starts are rethrown as IOExceptions that carry the server's
 * error header or status line.
 */
package com.ralvaria.relational.rdsa2.remote;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class HttpChannel implements IChannel {
	/**
	 * Shared by all channels and built once in the static block. It is applied only to connections
	 * made with certificate checks turned off.
	 */
	private static SSLContext tlsContext = null;
	
	// Asked only when the host name does not match the certificate; it answers as the default
	// verifier does, which refuses.
	private static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostName, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
		}
	};
	
	private static final GSSManager GSS_MANAGER = GSSManager.getInstance();
	private static final byte[] GSS_NO_BUFFER = new byte[0];
	/**
	 * createOid returns null for an OID string it cannot parse, so createGSSContext checks both of
	 * these fields before doing any Kerberos work.
	 */
	private static final Oid GSS_SPNEGO_OID = createOid("1.3.6.1.5.5.2");
	private static final Oid GSS_KRB5_OID = createOid("1.2.840.113554.1.2.2.1");
	
	private URL _serverUrl;
	/**
	 * An empty value means no Authorization header is sent. Otherwise it holds the Basic value
	 * from the constructor or the latest Negotiate token.
	 */
	private String _authorizationString;
	/**
	 * False only after the Basic-credentials constructor runs. While true, every
	 * createRequestStream call tries to build a Negotiate header.
	 */
	private boolean _isTrustedConnection = true;
	private boolean _checkCertificate;
	private Logger _logger;
	
	/**
	 * Returns null instead of throwing, so a bad OID leaves the static field null rather than
	 * making class initialization fail.
	 */
	private static Oid createOid(String oidString) {
		try {
			return new Oid(oidString);
		} catch (GSSException ex) {
			return null;
		}
	}
	
	static {
		// A TrustManager which accepts anything. It is not handed to the context below, whose
		// default trust managers check the server's certificate chain.
		TrustManager[] trustCertificatesAnyway = new TrustManager[] {
            new X509TrustManager() {
	            public X509Certificate[] getAcceptedIssuers() {
	                return null;
	            }
	            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	            	// Do nothing.
	            }
	            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	            	// Do nothing.
	            }
	        }
		};

        // Null key and trust managers make the platform defaults apply. On failure the error is
        // only printed to standard error.
        try {
			tlsContext = SSLContext.getInstance("TLS");
			tlsContext.init(
					null,
					null,
					new SecureRandom());
          
		} catch (NoSuchAlgorithmException | KeyManagementException gEx) {
			System.err.println("Error while initializing the SSL context. " + gEx.getClass() + " Message: " + gEx.getMessage());
		}
	}
	
	/**
	 * The chained constructor builds the URL first; this one then turns off the Kerberos path and
	 * stores the header value. encodedCredentials is used exactly as given, with no further
	 * encoding.
	 */
	public HttpChannel(String serverName, short port, ProviderType providerType, String encodedCredentials, boolean checkCertificate, Logger logger) throws MalformedURLException {
		this(serverName, port, providerType, checkCertificate, logger);

		_isTrustedConnection = false;
		_authorizationString = "Basic " + encodedCredentials;
	}
	
	/**
	 * Builds the endpoint from server, port and provider: server db1, port 443 and provider Af
	 * give host db1, port 443 and path /RTQP/Query2/. A provider type with no endpoint throws
	 * IllegalArgumentException here.
	 */
	public HttpChannel(String serverName, short port, ProviderType providerType, boolean checkCertificate, Logger logger) throws MalformedURLException {
		_serverUrl = new URL("https://" + serverName + ":" + port + "/" + getEndPointRelativeUrl(providerType));
		_checkCertificate = checkCertificate;
		_logger = logger;
		_authorizationString = "";
	}
	
	@Override
	public OutputStream createRequestStream() throws IOException {
		// If any step fails, the exception is logged and the request still goes out with the
		// Authorization value set earlier, which is empty on the first call.
		if (_isTrustedConnection) {
			try {
				GSSContext context = createGSSContext();
				context.requestCredDeleg(true);
				
				// An empty input token starts the exchange. The first output token is sent
				// Base64-encoded as the Negotiate header value, and the context is disposed
				// because no reply token is ever processed.
				byte[] data = context.initSecContext(GSS_NO_BUFFER, 0, 0);
				
				if (_logger != null)
					_logger.fine("Successfully initialized the context.");
				
				byte[] encodedStringBytes = Base64.getEncoder().encode(data);
				String encodedString = new String(encodedStringBytes, Charset.forName("UTF-8"));
				
				_authorizationString = "Negotiate " + encodedString;
				
				context.dispose();
			} catch(Exception ex) {
				if (_logger != null)
					_logger.warning("Trusted connection error. " + ex.getMessage());
			}
		}
		
		HttpsURLConnection connection = (HttpsURLConnection)_serverUrl.openConnection();
		// With certificate checks off, the connection gets the shared verifier and the socket
		// factory from tlsContext. Otherwise the connection keeps its defaults.
		if (!_checkCertificate) {
			connection.setHostnameVerifier(defaultHostnameVerifier);
			if (tlsContext != null)
				connection.setSSLSocketFactory(tlsContext.getSocketFactory());
		}
		
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setRequestProperty("OSI-Protocol", "rdsa2");
		connection.setRequestProperty("SOAPAction", "http://tempuri.org/IQuery/Query");
		connection.setUseCaches(false);
		
		if (!_authorizationString.isEmpty())
			connection.setRequestProperty("Authorization", _authorizationString);
		
		connection.connect();

		// executeRequest later gets this connection back through getConnection to read the
		// response.
		return new HttpChannelOutputStream(connection);
	}

	@Override
	public InputStream executeRequest(OutputStream requestStream) throws IOException {
		// Only streams made by createRequestStream carry the connection needed to read the
		// response.
		if (!(requestStream instanceof HttpChannelOutputStream))
			throw new IllegalArgumentException("HttpChannel can only execute HttpChannelOutputStreams.");
		
		HttpChannelOutputStream httpChannelOutputStream = (HttpChannelOutputStream)requestStream;
		
		try {
			httpChannelOutputStream.flush();
			
			// Instead of returning the connection's input stream directly, create an intermediate layer
			// that has its own buffers and is filled by a separate reading thread.
			DoubleBufferInputStream doubleBufferInputStream = new DoubleBufferInputStream(256 * 1024);
			// getInputStream sends the request and waits for the status. An HTTP error status
			// raises an IOException, which the catch below enriches with the server's error
			// details.
			InputStream inputStream = new BufferedInputStream(httpChannelOutputStream.getConnection().getInputStream());
			Thread networkReaderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Reads in 32 KB pieces into the 256 KB double buffer. write blocks while
						// the write half is full and the consumer has not yet switched buffers.
						byte[] buffer = new byte[32 * 1024];
						
						while (true) {
							int count = inputStream.read(buffer);
							
							if (count < 0) {
								break;
							}
		
							doubleBufferInputStream.write(buffer, 0, count);
						}
					} catch (IOException e) {
						// The stored exception reaches the consumer only after it has read every
						// byte written before the failure.
						doubleBufferInputStream.setException(e);
					} finally {
						if (inputStream != null)
							try {
								inputStream.close();
							} catch (IOException e) {
								// Catch and discard the exception.
							}
						
						// Runs on every exit path, so a consumer waiting in switchBuffers wakes
						// and sees end of stream or the stored exception.
						doubleBufferInputStream.closeWriting();
					}
				}
			});			

			// A daemon thread does not keep the JVM running if the caller abandons the response.
			networkReaderThread.setDaemon(true);
			networkReaderThread.setName("NetworkReaderThread");
			networkReaderThread.start();
			
			return doubleBufferInputStream;
		} catch (IOException ioEx) {
			HttpURLConnection connection = httpChannelOutputStream.getConnection();

			String exceptionErrorMsg = ioEx.getMessage();

			String detailedErrorMsg = getDetailedErrorMessage(connection);

			// Joins the original message and the server detail with ". ", giving for example "msg.
			// detail". When the original message is null, only the detail is used.
			throw new IOException((exceptionErrorMsg != null) ? exceptionErrorMsg + ". " + detailedErrorMsg : detailedErrorMsg, ioEx);
		} catch (NullPointerException e) {
			// Wrap a NullPointerException into an IOException with a more meaningful error.
			throw new IOException("The PI SQL DAS is not correctly configured. Please verify the SPN configurations.");
		}
	}
	
	/**
	 * Logs in through JAAS. It uses the named application entry when a login config file property
	 * is set, or else an in-code Kerberos module setup that reads the ticket cache without
	 * prompting. It then creates a SPNEGO credential for the logged-in subject and a context for
	 * the server's service name.
	 */
	private GSSContext createGSSContext() throws Exception {
		if (GSS_SPNEGO_OID == null || GSS_KRB5_OID == null)
			throw new GSSException(0, 0, "Failed to get the Kerberos Oid.");

		LoginContext loginContext = null;

		String loginConfigFile = System.getProperty("java.security.auth.login.config");
		
		if (loginConfigFile != null) {
			if (_logger != null)
				_logger.fine(loginConfigFile + " will be used as the login config.");
			loginContext = new LoginContext("JDBCJaasLogInKerberos");
		} else {
			Configuration loginModuleConfig = createLoginModuleConfig();
			loginContext = new LoginContext("", null, null, loginModuleConfig);
		}
		loginContext.login();
		
		if (_logger != null)
			_logger.fine("Successfully performed LoginModule authentication.");

        Subject subject = loginContext.getSubject();
        GSSCredential credential = getCredential(subject);		

		if (_logger != null)
			_logger.fine("Successfully created the credential.");

		// The service name is HTTP/host:port, for example HTTP/db1:443.
		GSSName name = GSS_MANAGER.createName("HTTP/" + _serverUrl.getHost() + ":"+ _serverUrl.getPort(), GSS_KRB5_OID);

		if (_logger != null)
			_logger.fine("Going to create the context between " + name + " and " + credential.getName());
		
		return GSS_MANAGER.createContext(name, GSS_SPNEGO_OID, credential, GSSContext.DEFAULT_LIFETIME);
	}
	
	/**
	 * Returns the same single required Kerberos login module entry whatever application name is
	 * asked for.
	 */
	private Configuration createLoginModuleConfig() {
		return new Configuration() {
	        @Override
	        public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
	            HashMap<String, Object> options = new HashMap<String, Object>();
	            options.put("useTicketCache", "true");
	            options.put("doNotPrompt", "true");
	            AppConfigurationEntry entry = new AppConfigurationEntry(
	                    "com.sun.security.auth.module.Krb5LoginModule",
	                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options
	            );
	            return new AppConfigurationEntry[]{entry};
	        }

	        @Override
	        public void refresh() {
	        }
	    };
	}
	
	/**
	 * The credential is created inside doAs so the GSS layer can use the Kerberos tickets the
	 * subject got from the login. A null name selects the default principal, and INITIATE_ONLY
	 * limits it to the client side.
	 */
	private GSSCredential getCredential(Subject subject) throws PrivilegedActionException {
        PrivilegedExceptionAction<GSSCredential> action = new PrivilegedExceptionAction<GSSCredential>() {
            @Override
            public GSSCredential run() throws GSSException {
            	return GSS_MANAGER.createCredential(
            			(GSSName) null,
            			GSSCredential.DEFAULT_LIFETIME,
            			GSS_SPNEGO_OID,
            			GSSCredential.INITIATE_ONLY);
            }
        };

        return Subject.doAs(subject, action);
    }

	/**
	 * Unknown, like any type not listed here, reaches the default branch and throws.
	 */
	private static String getEndPointRelativeUrl(ProviderType providerType) {		
		switch (providerType) {
		case Af:
			return "RTQP/Query2/";
		case IntegratorBa:
		case IntegratorSap:
			return "PIIntegrator/Query2/";
		case PiOleDb:
		case PiOleDbEnt:
			return "DataAccessServer/Query2/";
		default:
			throw new IllegalArgumentException("Invalid provider type.");
		}
	}

	/**
	 * Tries, in order: the OSI-Error-Message header, a fixed message for status 415, the raw
	 * status line, then a message holding just the code. If reading the status fails, it returns a
	 * generic message.
	 */
	private static String getDetailedErrorMessage(HttpURLConnection connection) {
		String errorMsg = connection.getHeaderField("OSI-Error-Message");
		if (errorMsg != null) {
			return errorMsg;
		}

		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNSUPPORTED_TYPE) {
				return "An old version of PI SQL Data Access Server was detected.\n"
					+ "Please contact your system administrator.";
			}

			errorMsg = connection.getHeaderField(0 /*status line*/);
			if (errorMsg != null) {
				return errorMsg;
			}

			return "Unknown error (status " + code + ").";
		}
		catch (IOException e) {
		}

		return "Unknown error.";
	}
}
