package com.ralvaria.rdsa;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Simple reversible byte obfuscation that keeps stored information from being
 * read inadvertently. It is a chained XOR over a fixed 16-byte mask and is not
 * cryptographically secure. Working on the UTF-8 bytes keeps non-ASCII characters
 * (e.g. German Umlauts or Japanese characters) intact.
 */
class AESCrypt {
	public static final Charset wcs= Charset.forName("UTF-8");
	private static final String xform="AES/CBC/PKCS5Padding";
	// 16-byte mask; placeholder values
	private static final byte[] iv={ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	static byte[] encrypt( byte[] input ) {
		byte[] result=new byte[input.length];
		byte temp=xform.getBytes(wcs)[2];
		for (int i=0; i<input.length; i++) {
			result[i]=(byte)(input[i]^temp);
			temp=(byte)(input[i]^iv[i%16]);
		}
		return result;
	}

	static byte[] decrypt( byte[] input ) throws RdsaException  {
		try {
			byte[] result=new byte[input.length];
			byte temp=xform.getBytes(wcs)[2];
			for (int i=0; i<input.length; i++) {
				result[i]=(byte)(input[i]^temp);
				temp=(byte)(result[i]^iv[i%16]);
			}
			return result;
		} catch( Exception e) {
			throw new RdsaException("Decryption Problem: "+e.getMessage());
		}
	}

	public static void main(String[] args) {
		String text = new String("My Test String including \u00c7\u00f6\u00e4\u00df\u00c7\u2502\u2191  etc.");
		boolean test; 
		byte[] orig=text.getBytes(wcs);
		byte[] cipher = encrypt(orig);

		try {
			byte[] decrypted=decrypt(cipher);
			String decryptedText=new String(decrypted, wcs);
			test=Arrays.equals(orig,decrypted);

			System.out.println("Test on byte[] "+(test?"SUCCEEDED!":"FAILED!"));

			decrypted=decrypt(cipher);
			test=Arrays.equals(orig,decrypted);
			System.out.println("Repeated Test "+(test?"SUCCEEDED AS WELL!":"FAILED!"));

			System.out.println(text);
			System.out.println(decryptedText);
			if (text.equals(decryptedText) ) {
				System.out.println("Strings are considered equal");
			} else {
				System.out.println("Are considered NOT equal");
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			System.out.println("This did not work");
		}
	}
}
