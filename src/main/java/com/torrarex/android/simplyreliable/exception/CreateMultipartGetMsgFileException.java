/*
 * Checked exception carrying only a detail message, so callers must catch or declare it.
 */
package com.torrarex.android.simplyreliable.exception;

public class CreateMultipartGetMsgFileException extends Exception {
	
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	public CreateMultipartGetMsgFileException(String detailMessage) {
		super(detailMessage);
	}
}
