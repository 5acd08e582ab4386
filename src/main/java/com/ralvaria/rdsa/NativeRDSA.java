/*
 * Loads the native RDSA wrapper library at most once per JVM and hands out RDSAChannel objects
 * bound to it. The static block picks the library name and an optional explicit path from the
 * JVM's data model and the environment. It also reads a certificate that RDSAChannel passes to
 * ConnectDAS. The synchronized create and getCompilerVersion methods build the single instance on
 * first use. Its constructor loads the library, checks the native build number, calls Load and
 * registers a shutdown hook whose destroy calls UnLoad.
 */
package com.ralvaria.rdsa;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

public class NativeRDSA {

	public static String defaultRDSA_URL = "https://localhost:5461/DataAccessServer/Query";
	/**
	 * The single instance: null until the first create or getCompilerVersion call succeeds, and
	 * null again after destroy. Whether it is null, not isLoaded, decides if the constructor runs.
	 */
	private static NativeRDSA myself;
	private static String defaultLib;
	private static String envLibPath;
	static String cert;

	/**
	 * Set once System.load or System.loadLibrary succeeds and never reset, so an instance built
	 * after destroy skips loading and only calls Load again.
	 */
	private static boolean isLoaded ;
	/**
	 * Optional expiry date checked by create; while null, no expiry check runs.
	 */
	private static Calendar timeout = null;
	/**
	 * Lowest build number that GetVersion(3) may report; the constructor rejects lower builds.
	 */
	private static final int MinimalNativeBuild = 241;

	// Static Loader Function
	static {

		Properties pList = System.getProperties();
		String arch = (String) pList.get("sun.arch.data.model");
		// sun.arch.data.model starts with "64" on 64-bit JVMs, which selects the 64-bit wrapper
		// and its environment variable. A path from the environment goes to System.load, so it
		// must be absolute; otherwise the bare name is resolved through java.library.path.
		if ( arch.startsWith("64")) {
			envLibPath = System.getenv("PI_RDSA_LIB64") ;
			defaultLib = "RdsaWrapper64";
		}
		else 	{
			envLibPath = System.getenv("PI_RDSA_LIB") ;
			defaultLib = "RdsaWrapper";
		}
		isLoaded = false;

		myself = null;
		cert = null;
		try {
			// If the variable is unset, cert stays null and is passed as is to ConnectDAS.
			cert = System.getenv("PI_RDSA_CERT") ;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	// these are the same function names exported from the native library
	private native static void Load();
	private native static void UnLoad();
	private native static int GetVersion(int what);
	private native static int[] GetCompilerVersion();
	
	/**
	 * Loads the library on the first call. Later calls ignore debugLibrary because only one native
	 * library is loaded per JVM.
	 */
	synchronized public static int[] getCompilerVersion(String debugLibrary) throws Throwable {
		if (myself == null)
			myself = new NativeRDSA(debugLibrary);
		else if ( debugLibrary != null )
			System.out.println("Native Library loaded already, ignoring parameter " + debugLibrary);
		return GetCompilerVersion();
	}

	static public NativeRDSA get() {
		return myself;
	}

	public static RDSAChannel create(String url, RDSAAuth dca, String debugLibrary, Logger log) throws RdsaException {
		String pwd;
		try {
			// The stored password is encrypted bytes; AESCrypt.decrypt recovers them, and they are
			// read as UTF-8 before delegating to the five-argument create.
			pwd = new String(AESCrypt.decrypt(dca.getPassword()),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RdsaException("Decryption Problem: " + e.getMessage());
		}
		return create(url, dca.getUser(), pwd, debugLibrary, log);
	}

	public static RDSAChannel create(String url, RDSAAuth dca) throws RdsaException {
		return create(url, dca, null, null);
	}
	
	public static RDSAChannel create(String rdsaURL, String user, String pwd) throws RdsaException {
		return create(rdsaURL, user, pwd, null, null);
	}

	synchronized public static RDSAChannel create(String rdsaURL, String user, String pwd, String lib, Logger log) throws RdsaException {
		// Only the first successful call loads the library. A constructor that throws leaves
		// myself null, so the next call tries again.
		if (myself == null) {
			if (timeout != null) {
				Date expires = timeout.getTime();
				// A past expiry date fails the call. One within 14 days (1,209,600,000 ms) only
				// prints a warning to stderr and to the logger, if given.
				if ( expires.before(new Date(System.currentTimeMillis() )) ) {
					throw new RdsaException("Driver Timeout Expired on " + String.format("%tF", expires ));
				} else if ( expires.before(new Date(System.currentTimeMillis() + 14*24*60*60*1000L ))) {
					// warn within 14 days of expiration
					String msg = String.format("Driver will timeout in a few days, on %tF", expires );
					System.err.println(msg);
					if ( log != null) log.severe(msg);
				}
			}
			myself = new NativeRDSA(lib);
			if ( log != null )
				log.finer(String.format("Native Library version .%d loaded %s", GetVersion(3), lib!= null? ("from "+ lib) : ""	));
		}
		// Every call opens a fresh channel; lib and log only matter on the call that loads the
		// library.
		return new RDSAChannel( rdsaURL, user, pwd );
	}

	private NativeRDSA(String debugLibrary) throws RdsaException {
		try {
			// A non-empty debug path is tried first; if it cannot be loaded, the default library
			// is loaded instead.
			if ( debugLibrary != null && debugLibrary.length()>0 )
				loadLibrary(debugLibrary); 
			else
				loadLibrary(); 

			// The build number is checked before Load is called. A library without the GetVersion
			// export raises UnsatisfiedLinkError, which is reported as an unknown version.
			int nativeBuild = GetVersion(3);
			if ( nativeBuild< NativeRDSA.MinimalNativeBuild )
				throw new RdsaException("Native Library Version ("+nativeBuild+") is wrong. Required : "+MinimalNativeBuild);

		} catch (UnsatisfiedLinkError ule) {
			throw new RdsaException("Native Library Version (unknown) is wrong. Required : "+MinimalNativeBuild);
		}
		catch (ClassNotFoundException cnf) {
			cnf.printStackTrace();
			throw new RdsaException(cnf.getMessage());
		}

		try {
			Load();
		} 
		catch (Throwable x) {
			throw new RdsaException("Native Library cannot initialize. \r\n Cause: "+x.toString()
					+"\r\n Version mismatch ?"); 
		}
		// The hook calls destroy, so UnLoad runs at JVM exit if the instance still exists.
		Thread cleanup = new Thread(new Cleanup());
		Runtime.getRuntime().addShutdownHook(cleanup);
	}

	private void loadLibrary() throws ClassNotFoundException {
		// Once a library is loaded, further calls do nothing.
		if ( !isLoaded ) {
			try {
				if ( envLibPath == null )
					System.loadLibrary(defaultLib);
				else
					System.load(envLibPath);
				isLoaded = true;
			}
			catch( Throwable t) {
				t.printStackTrace();
				throw new ClassNotFoundException("Native RDSAWrapper");
			}
		}
	}

	private void loadLibrary(String actualPath) throws ClassNotFoundException {
		if ( !isLoaded ) {
			try {
				System.out.println("Using : "+ actualPath);
				System.load(actualPath);
				isLoaded = true;
			}
			catch( Throwable x) {
				// A failed debug path is not fatal: the default library chosen in the static block
				// is loaded instead.
				System.err.println(actualPath+ " not found. Defaulting to "+  ( (envLibPath == null)? defaultLib : envLibPath));
				loadLibrary();
			}
		}
		else {
			System.err.println("Ignoring "+actualPath+ " ,  Native RDSA library was loaded already.");
		}
	}

	synchronized static
	private void destroy() {	
		// Clearing myself means a second call, from the hook or from finalize, skips UnLoad.
		if (myself != null ) {
			UnLoad();
			myself = null;
		}
	}

	static class Cleanup implements Runnable {

		public void run() {
			try {
				destroy();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	public void finalize() {
		destroy();
	}

	public static Date getTimeOut() {
		// Null when no expiry is set.
		if ( timeout == null )
			return null;
		return timeout.getTime();
	}

}
