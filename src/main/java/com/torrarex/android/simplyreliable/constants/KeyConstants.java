/*
 * Shared constants: a thread priority value, two distinct codes for a connection going up or down,
 * error texts used as exception messages, and the table and column names for stored messages.
 */
package com.torrarex.android.simplyreliable.constants;

public class KeyConstants {
	public static final int NETWORK_CALL_THREAD_PRIORITY = 3;

	public static final int CONNECTION_UP_FROM_DOWNED = 1;
	public static final int CONNECTION_DOWNED_FROM_UP = 2;

	public static final String ERROR_CLOSING_STREAM = "Error in closing the stream";
	
	public static final String CUSTOM_EXCEPTION_MSG_NULL_MESSAGE = "The Message object passed in the MessageDependency cannot be null";

	public static final String CUSTOM_EXCEPTION_MSG_INVALID_UPDATE_MSG_COMP_INTF = "The updatemsgcomponentsintf passed cannot be a null value";
	
	public static final String CUSTOM_EXCEPTION_MSG_INVALID_MSG_BODY = "The message body passed cannot be a null value";

	public static final String CUSTOM_EXCEPTION_MSG_BAD_RESPONSE = "Bad json response received from the server";
	
	public static final String CUSTOM_EXCEPTION_INVALID_RESPONSE_CODE = "The response code returned by the server is invalid. Please check with the server response for this call";

	/**
	 * The database helper declares its own private copies of these names, so changing them here
	 * alone does not change the schema it creates.
	 */
	public static final String TABLE_PERSISTABLE_MESSAGE="sr_messages";

	public static final String COLUMN_ID="_id";

	public static final String COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM="object_stream";

	public static final String COLUMN_PERSISTABLE_MESSAGE_TRANS_ID="transaction_id";

}
