package com.ralvaria.rdsa;

/**
 * Checked exception of the RDSA layer, thrown by the wrapper classes and by the native library.
 */
public class RdsaException extends Exception {
	private static final long serialVersionUID = 1L;

	public RdsaException(String message) {
		super(message);
	}
}
