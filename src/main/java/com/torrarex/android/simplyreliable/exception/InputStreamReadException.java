package com.torrarex.android.simplyreliable.exception;

import java.io.IOException;

public class InputStreamReadException extends Exception {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * IOException object which occured
	 */
	private IOException exception;

	/**
	 * Constructor
	 * @param exception - IOException object which occured
	 */
	public InputStreamReadException(IOException exception) {
		// The IOException is kept in a field, not as the cause, so getCause() and getMessage()
		// return null. Read it through getException().
		this.exception = exception;
	}

	/**
	 * Get exception
	 * @return the IOException object which occured
	 */
	public IOException getException() {
		return exception;
	}
}
