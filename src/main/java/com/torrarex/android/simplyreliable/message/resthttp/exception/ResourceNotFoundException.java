/*
 * Checked exception whose only content is the detail message given to it.
 */
package com.torrarex.android.simplyreliable.message.resthttp.exception;

public class ResourceNotFoundException extends Exception {
	public ResourceNotFoundException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = 1L;
}
