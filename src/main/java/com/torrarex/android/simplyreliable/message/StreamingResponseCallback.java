package com.torrarex.android.simplyreliable.message;

import java.io.InputStream;
import java.util.Map;

/**
 * Delivers the success body as a raw InputStream rather than a parsed object. The returned map
 * serves the same purpose as in the other success callbacks.
 */
public interface StreamingResponseCallback extends BaseCallback {

	/**
	 * Called by SimplyReliable to notify end user that the message represented
	 * by 'msg' was successfully sent to the server. The response is delivered
	 * to the calling class as a stream, after a success request.
	 * Additional parameters are passed for OnScreen components. These
	 * additional objects are set on the message 'msg' and sent back to the
	 * server.
	 * 
	 * @param msg : The message representing the Server call.
	 * @param rawStream : the input stream which delivers the raw data as a stream
	 * @return : Map<String, Object> : objects that are needed to be persisted during the onScreen state for the class. 
	 */
	public Map<String, Object> handleOkResponse(OutMessage msg, InputStream rawStream);

}
