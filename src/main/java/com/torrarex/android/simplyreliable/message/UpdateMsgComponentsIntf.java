package com.torrarex.android.simplyreliable.message;

import java.io.Serializable;
import java.util.Map;

/**
 * Interface informing the user of the lifecycle methods of a message.
 * 
 */
public interface UpdateMsgComponentsIntf extends Serializable {

	/**
	 * Callback function for ALL requests, right before sending off the request
	 * to the server. <br>
	 * The data returned by the object is appended to the existing data retrieved
	 * from the previous call in {@link #processMissingObjects(Map)}.
	 * 
	 * @return : returns the serializable entities that must be sent in the request
	 *         body to the server.
	 * 
	 */
	public Map<String, Object> updateSerializableMsgBody(OutMessage msg);

	/**
	 * Method to preprocess the resources defined in the path of the URI. Any
	 * addition to the URI path (apart from those defined as part of the
	 * constructor) MUST be handled here.
	 * 
	 * @param msg : The message representing the Server call.
	 */
	public Map<String, Object> updateResourcePath(OutMessage msg);

	/**
	 * 
	 * Will be called in the event where {@link #updateSerializableMsgBody(OutMessage)}
	 * had some missing values. This may include some server side dependent
	 * parameters that needs to be persisted by the activity and presented to
	 * the user as per application logic. READ ONLY values will have to be
	 * supplied as part of this method call. <br>
	 * 
	 * During this method call, objects MUST be sent again to the server to be persisted
	 * and retried with the next call. 
	 * 
	 * @param missingObjects : The list of missing objects from the previous call
	 *            to the server
	 */
	void processMissingObjects(Map<String, Map<String, Object>> missingObjects);

}
