package com.torrarex.android.simplyreliable.message.resthttp;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.DeleteMessageCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Message to perform a HTTP DELETE call to the server.
 */
public class DeleteMessage extends OutMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String STRING_REP = "DELETE";

	private static final String TAG = DeleteMessage.class.getSimpleName();
	
	
	/**
	 * @param msgUri
	 * @param callback
	 */
	public DeleteMessage(Resource msgUri, SimplyReliableMsgIntf callback) {
		super(msgUri, callback);
	}

	/**
	 * @param msgUri
	 * @param callback
	 */
	public DeleteMessage(Resource msgUri, DeleteMessageCallback callback) {
		super(msgUri, callback);
	}

	/**
	 * @param msgUri
	 */
	public DeleteMessage(Resource msgUri) {
		super(msgUri);
	}

	/**
	 * @see com.torrarex.android.simplyreliable.message.OutMessage#executeServerCall(java.net.HttpURLConnection)
	 */
	@Override
	public void executeServerCall(HttpURLConnection conn) throws IOException {
		// This call sends the request and reads the status. handleResponse and the error callbacks
		// later read statusCode.
		statusCode = conn.getResponseCode();

		// Only non-200 responses read a body, from the error stream. A 200 body is never read, so
		// success passes no content onward.
		if(statusCode != HttpURLConnection.HTTP_OK) {			
			try {
				// HttpURLConnection returns null here when the server sent no error body, hence
				// the check below.
				InputStream is= conn.getErrorStream();	
				if(is != null) {
					setRawResponse(ReadUtil.readStringFrom(is));
				}
			} catch(IOException ioe) {
				//Ignore because there is no error response here
			}
		}
		// Both headers are stored for every status and may be null when absent.
		setLocationRedirection(conn.getHeaderField("Location"));
		setRawResponseContentType(conn.getHeaderField("Content-Type"));
	}	
	
	/**
	 * @see com.torrarex.android.simplyreliable.message.OutMessage#handleResponse()
	 */
	@Override
	public boolean handleResponse() throws InvalidResponseCodeException{
		// Only 200 and 204 count as success; any other code, including other 2xx codes, throws.
		if(statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
			Logger.e(TAG, "Unknown status code");
			throw new InvalidResponseCodeException("The response code returned by the server is invalid. Please check with the server response for this call", statusCode);			
		} 
		return handleResponseStatusCodeOk();
	}
	
	/**
	 * method called when the response code returned by 
	 * the server is 200 or 204.
	 * @return false if missing objects were reported, true otherwise
	 */
	private boolean handleResponseStatusCodeOk() {
		//Check for any callbacks
		Map<String, Object> missingObjectsMap = null;
		// Same receiver order as the error path: message callback, base callback, active observer,
		// registered observer. Only the first non-null one is called.
		SimplyReliableMsgIntf callback = getCallback();
		if(callback != null) {
			// The response argument is null because DELETE bodies are not parsed. A non-empty
			// returned map means missing objects and yields false.
			missingObjectsMap = callback.handleOkResponse(this, null);
			if(missingObjectsMap != null && !missingObjectsMap.isEmpty()) {
				callback.handleMissingObjects(missingObjectsMap);
				return false;
			} else {
				return true;
			}
		} else {
			// Throws ClassCastException if a BaseCallback of another type was set.
			DeleteMessageCallback baseCallback = (DeleteMessageCallback)getBaseCallback();
			if(baseCallback != null) {
				missingObjectsMap = baseCallback.handleOkResponse(this);  
				if(missingObjectsMap != null && !missingObjectsMap.isEmpty()) {
					baseCallback.handleMissingObjects(missingObjectsMap);
					return false;
				} else {
					return true;
				}
			} else {
				//Check for any currently active observer
				SimplyReliableMsgIntf obj = SimplyReliableInfra.getInstance().getActivityObserverByMessage(this);
				if(obj != null) {
					missingObjectsMap = obj.handleOkResponse(this, null);
					if(missingObjectsMap != null && !missingObjectsMap.isEmpty()) {
						obj.handleMissingObjects(missingObjectsMap);
						return false;
					} else {
						return true;
					}
				} else {
					//Check for any observer for this message in the map
					DeleteMessageCallback observer = (DeleteMessageCallback) SimplyReliableInfra.getInstance().getObserverByMessage(this);
					if(observer != null) {
						missingObjectsMap = observer.handleOkResponse(this);
						if(missingObjectsMap != null && !missingObjectsMap.isEmpty()) {
							observer.handleMissingObjects(missingObjectsMap);
							return false;
						} 
					} 
				}
			}
		}
		//if we reach here, we are done with the response, we can delete this message.
		return true;
	} 
	
	
	/**
	 * 
	 * @see com.torrarex.android.simplyreliable.message.OutMessage#isValidCallback(com.torrarex.android.simplyreliable.message.BaseCallback)
	 */
	@Override
	public boolean isValidCallback(BaseCallback obs) {
		// Only DeleteMessageCallback observers are accepted for this message type.
		return obs instanceof DeleteMessageCallback;
	}
	
	/**
	 * @see com.torrarex.android.simplyreliable.message.OutMessage#getRequestMethod()
	 */
	@Override
	public String getRequestMethod() {
		return STRING_REP;
	}
}
