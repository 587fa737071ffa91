package com.torrarex.android.simplyreliable.exception;

/**
 * Checked exception with only a detail message and no cause attached.
 */
public class GetMessageResponseFileStorageException extends Exception {
	

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Constructor
	 * @param detailMessage - error message
	 */
	public GetMessageResponseFileStorageException(String detailMessage) {
		super(detailMessage);
	}
}
