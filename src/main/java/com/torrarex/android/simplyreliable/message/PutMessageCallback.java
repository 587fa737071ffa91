package com.torrarex.android.simplyreliable.message;

import java.util.Map;

/**
 * Success callback for PUT messages. Error handling comes from BaseCallback, which the
 * received-by-server state calls with status and raw response.
 */
public interface PutMessageCallback extends BaseCallback {

	/**
	 * Called by SimplyReliable to notify end user that the PutMessage message represented by 'msg' 
	 * was successfully sent to the server. The response is already parsed and is 
	 * returned to the calling class, after a success request. 
	 * 
	 * @param msg : The message representing the Server call.
	 * @param response : The response retrieved from the server
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> handleOkResponse(OutMessage msg, Object response);
	
}
