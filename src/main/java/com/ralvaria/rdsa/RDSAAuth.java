/*
 * Holds login credentials for one DAS node, keeping the password only in encrypted form. The
 * credentials are saved per node as a serialized file in the user's home directory. getAuth first
 * reads that file and, on any failure, asks through AuthDlgWindow. The dialog's store choice then
 * either writes the file or deletes an existing one. The file name is the node name, with host and
 * port joined by an underscore, plus .dca.
 */
package com.ralvaria.rdsa;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;

public class RDSAAuth implements Serializable {
    static final long serialVersionUID = 1100241L;
	/**
	 * Ends with the separator, so file names can be appended directly.
	 */
	static String homedir = System.getProperty("user.home") + System.getProperty("file.separator")     ;
	private String remoteNode  ;
	private String domain ;
	private String user ;
	/**
	 * Encrypted bytes from AESCrypt.encrypt; no field holds the plain password.
	 */
	private byte[] password ;
	private static final String AUTHFILE_EXTENSION = ".dca";

	private byte[] getEncryptedPassword( String password ){
		return AESCrypt.encrypt(password.getBytes(AESCrypt.wcs));
	}


	public RDSAAuth(String node, String domain, String user, String password) throws RdsaException {
		// A null domain becomes empty, so getUser and equals can call its methods; a null node
		// means localhost.
		if (domain == null)
			this.domain=""; 
		else
			this.domain = domain;
		this.user     = user;
		this.password = this.getEncryptedPassword(password) ;
		if (node == null)
			remoteNode = "localhost"; 
		else
			remoteNode = node;
	}

	public String getUser() {
		if (domain.length() == 0 ) return user;
		return domain+"\\"+user;
	}

	public String remoteNode() { return remoteNode; }

	byte[] getPassword()  { return password; }

	public static RDSAAuth getAuth(String node) {
		// Null or empty node names become localhost before the file lookup.
		if(node == null)
			node = "localhost";
		if(node.length() == 0)
			node = "localhost";
		try {
			// Any exception, such as a missing file or a rejected class, falls back to the
			// interactive dialog.
			return activateAuth(node);
		} catch (Exception e) {
			return getAuthInteractively(node);
		}
	}

	public static RDSAAuth getAuth(String node, String path) {
		if(node == null)
			node = "localhost";
		if(node.length() == 0)
			node = "localhost";
		try {
			// The given path is read instead of the home-directory file; the interactive fallback
			// still saves under the node's default name.
			return activateAuth(node,path);
		} catch (Exception e) {
			return getAuthInteractively(node);
		}
	}
	
	public static RDSAAuth getAuthInteractively(final String node) {
		return getAuthInteractively(node, null);
	}

	public static RDSAAuth getAuthInteractively(String node, Window parent) {

		RDSAAuth auth = null;
		boolean asConsole= false;
		if ( asConsole) {
			PrintStream stdout = System.out;
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));			
			while (auth == null ) {
				try {
					if ( node == null) {
						stdout.println(" Please supply Authentication Info:");
						stdout.print(" DAS Node :"); node=stdin.readLine();
					}
					else
						stdout.println(" For DAS on " + node+ ", please supply Authentication Info:");

					stdout.print(" Login Domain    :"); String domain=stdin.readLine();
					stdout.print(" User (required) :"); String user=stdin.readLine();
					stdout.print(" Password        :"); String password=stdin.readLine();
					auth = new RDSAAuth(node,domain,user,password);
					auth.store();
				} 
				catch (Exception e) 	 {
					e.printStackTrace(); }
			}
			return auth;
		}
		else {
			AuthDlgWindow dlg = new AuthDlgWindow(parent);
			dlg.init(node);
			boolean store=false;
			// The dialog is shown again until its values yield an RDSAAuth; a constructor
			// exception only prints a trace.
			while (auth == null ) {
				store = dlg.showModal();
				// A node typed into the dialog is used only when none was passed in.
				if ( node == null)
					node=dlg.node;
				try {
					auth = new RDSAAuth(node,dlg.domain,dlg.user,dlg.password) ;
				}
				catch (RdsaException e) 	 { e.printStackTrace(); }

				dlg.dispose();
			}
			// If store is not chosen, any saved file for the node is removed, so the next getAuth
			// asks again.
			if (store)
				passivateAuth(auth);   
			else
				clearAuth(auth.remoteNode());

			return auth;
		}
	}

	public void store() { passivateAuth(this); }



	private static void clearAuth(String nodename) {
		String[] nodenameparts;
		try {
			nodenameparts = nodename.split("[:]");
			// Example: node dbhost:5461 maps to dbhost_5461.dca; a name without a colon is used
			// unchanged.
			if (nodenameparts.length > 1) 
				nodename = nodenameparts[0] + "_" + nodenameparts[1];

			File f =  new File(homedir + nodename + AUTHFILE_EXTENSION) ;
			// delete returns false for a missing file, and that result is ignored.
			f.delete(); 
		} 
		catch (SecurityException e) { }
	}


	private static RDSAAuth activateAuth(String nodename) throws IOException, ClassNotFoundException {

		String[] nodenameparts = nodename.split("[:]");
		String basefilename;

		if (nodenameparts.length > 1) 
			basefilename = nodenameparts[0] + "_" + nodenameparts[1];
		else
			basefilename = nodename;

		return activateAuth(nodename, homedir + basefilename + AUTHFILE_EXTENSION);
	}

	private static RDSAAuth activateAuth(String nodename, String path) throws IOException, ClassNotFoundException {

		RDSAAuth dca;
		try (FileInputStream fi = new FileInputStream( path )) {
			// Only RDSAAuth and byte[] may be resolved while reading; any other class stops
			// reading with InvalidClassException.
			ObjectInputStream si = new ObjectInputStream( fi ) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if ( !name.equals(RDSAAuth.class.getName()) && !name.equals(byte[].class.getName()) )
						throw new InvalidClassException(name, "unexpected class in authentication file");
					return super.resolveClass(desc);
				}
			};
			dca = (RDSAAuth) si.readObject();
			si.close();
		}
		// The requested node name replaces the stored one when they differ beyond letter case, so
		// a later store uses the caller's name.
		if ( ! (nodename.equalsIgnoreCase(dca.remoteNode())) ) 
			dca.remoteNode = nodename;

		return dca;
	}

	private static void passivateAuth(RDSAAuth dca) {
		File fp;
		try {
			String baseFileName;
			String[] nodenameparts = dca.remoteNode.split("[:]");
			if (nodenameparts.length > 1) 
			{ baseFileName = ((nodenameparts[0]) + "_" + nodenameparts[1]); }
			else
			{ baseFileName = dca.remoteNode; }

			fp	= new File(homedir + baseFileName + AUTHFILE_EXTENSION );

			try (FileOutputStream fo = new FileOutputStream( fp )) {
				ObjectOutputStream so = new ObjectOutputStream( fo );
				so.writeObject(dca);
				so.flush();
				so.close();
			}
			// First clears read permission for everyone, then grants it back to the owner only.
			boolean result;

			// restrict read access to the owner
			result=fp.setReadable(false,false);
			result=fp.setReadable(true, true);

			assert result;
		} catch (IOException e) { e.printStackTrace(); }
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The password is always shown as asterisks.
		sb.append("RDSAAuth["); 	sb.append(remoteNode + "\\"); 
		sb.append( domain+"/"+user +"/");	sb.append("********");
		sb.append(" ]\n");
		return sb.toString();
	}

	/**
	 * Names are compared ignoring case, and encrypted passwords byte for byte. As an overload
	 * taking RDSAAuth, it is chosen only when the argument's static type is RDSAAuth.
	 */
	public boolean equals(RDSAAuth other) {
			if ( remoteNode.equalsIgnoreCase(other.remoteNode))
				if ( domain.equalsIgnoreCase( other.domain))
					if (user .equalsIgnoreCase(other.user  ))
						return ( Arrays.equals(password, other.password ));
		return false;
	}
	
}
