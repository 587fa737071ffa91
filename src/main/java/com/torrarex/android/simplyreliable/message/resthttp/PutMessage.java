/*
 * Sends a JSON request body over an HTTP connection with the PUT method and turns the server's
 * reply into callback calls. executeServerCall writes the body and stores the status code, raw
 * body, content type and Location header in inherited state. handleResponse must run after that,
 * because it switches on the stored status code. Codes 200 and 204 go to an OK path, with 200
 * decoded by Gson into responseType, and 303 goes to a redirect path. Each path looks for a
 * receiver in a fixed order: the message's own callback, then the base callback, then the activity
 * observer SimplyReliableInfra registered for this message, then the general observer.
 */
package com.torrarex.android.simplyreliable.message.resthttp;

import android.util.Log;

import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.PutMessageCallback;
import com.torrarex.android.simplyreliable.message.RedirectionCallback;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.StreamingResponseCallback;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

public class PutMessage extends PayLoadMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String STRING_REP = "PUT";
	private static final String TAG = PutMessage.class.getSimpleName();
	
	/**
	 * Gson target type for a 200 body; when null, the body is not decoded and receivers get a null
	 * response object.
	 */
	private Type responseType;

	/** Constructors for creating the PutMessage with a Resource and a Callback **/

	public PutMessage(Resource resource, Serializable requestBodyObject, Type responseType, SimplyReliableMsgIntf callback) {
		super(resource, callback, requestBodyObject);
		this.responseType = responseType;
	}
	
	public PutMessage(Resource resource, Serializable requestBodyObject, Type responseType, PutMessageCallback callback) {
		super(resource, callback, requestBodyObject);
		this.responseType = responseType;
	}
	
	public PutMessage(Resource resource, Serializable requestBodyObject, Type responseType, RedirectionCallback callback) {
		super(resource, callback, requestBodyObject);
		this.responseType = responseType;
	}
	
	public PutMessage(Resource resource, Serializable requestBodyObject, Type responseType, StreamingResponseCallback callback) {
		super(resource, callback, requestBodyObject);
		this.responseType = responseType;
	}
	
	/** Constructor for creating the PutMessage without a Callback **/

	public PutMessage(Resource resource, Serializable requestBodyObject, Type responseType) {
		super(resource, requestBodyObject);
		this.responseType = responseType;
	}
	
	/** Constructor for creating the PutMessage without any Resource **/
	public PutMessage(Type responseType) {
		super();
		this.responseType = responseType;
	}
	
	/** Constructor for creating the PutMessage with only a callback **/
	public PutMessage(Type responseType, SimplyReliableMsgIntf callback) {
		super(callback);
		this.responseType = responseType;
	}

	@Override
	public void executeServerCall(HttpURLConnection connection) throws IOException {
		
		// the connection is established on getOutputStream()
		connection.setDoOutput(true);
		// Set before getOutputStream opens the connection, because request properties can no
		// longer be changed once connected.
		connection.setRequestProperty("Content-Type", "application/json");
		String requestBody = this.getJsonStringFromMessageBody();
		OutputStream output = connection.getOutputStream();
		// getBytes() with no argument encodes with the platform default charset.
		output.write(requestBody.getBytes());
		output.flush();
		
		// Blocks until the server replies; the stored code is what handleResponse later switches
		// on.
		statusCode = connection.getResponseCode();
		String rawResponse = null;
		// Only 200 reads the normal input stream; 204, 303 and error codes take the error-stream
		// branch, where a null stream leaves rawResponse null.
		if(statusCode == HttpURLConnection.HTTP_OK) {
			rawResponse = ReadUtil.readStringFrom(connection.getInputStream());
		}
		else {
			try {
				InputStream errorStream = connection.getErrorStream();
				if(errorStream != null) {
					rawResponse = ReadUtil.readStringFrom(errorStream);
				}
			}
			catch(IOException ioe) {
				// the error body is optional; leave the raw response empty
				rawResponse = null;
			}
		}
		// Stored for every status; the Location value is what the 303 handler passes to receivers.
		setRawResponse(rawResponse);
		setRawResponseContentType(connection.getHeaderField("Content-Type"));
		setLocationRedirection(connection.getHeaderField("Location"));
	}

	@Override
	public boolean handleResponse() throws InvalidResponseCodeException {
		
		switch(statusCode) {
		
		case HttpURLConnection.HTTP_OK:
			return handleResponseStatusCodeOk();
			
		case HttpURLConnection.HTTP_SEE_OTHER:
			return handleResponseStatusCodeSeeOther();
			
		case HttpURLConnection.HTTP_NO_CONTENT:
			return handleResponseStatusCodeNoContent();
			
		// Any code other than 200, 303 or 204 (for example 201 or 404) is logged and thrown with
		// the code attached.
		default:
			Logger.e(TAG, "Unknown status code - " + statusCode);
			throw new InvalidResponseCodeException("The response code returned by the server is invalid. Please check with the server response for this call", statusCode);
		}
		
	}

	/**
	 * Same lookup as the 200 path but always passes null as the response object. Returns false
	 * only when the chosen receiver returns a non-empty map of missing objects, after handing that
	 * map to handleMissingObjects; otherwise it returns true, including when no receiver is found.
	 */
	private boolean handleResponseStatusCodeNoContent() {
		
		Map<String, Object> missing = null;
		SimplyReliableMsgIntf simplyReliableMsgIntf = getCallback();

		if (simplyReliableMsgIntf != null) {
			missing = simplyReliableMsgIntf.handleOkResponse(this, null);
			if (missing != null && !missing.isEmpty()) {
				// some objects are missing
				simplyReliableMsgIntf.handleMissingObjects(missing);
				return false;
			} else {
				return true;
			}
		}
		else {
			// the base callback is checked first, then the registered observers
			BaseCallback base = getBaseCallback();
			// A base callback of any other type, such as a RedirectionCallback, is logged and the
			// response still counts as handled.
			PutMessageCallback callback = (base instanceof PutMessageCallback) ? (PutMessageCallback) base : null;
			if(base != null) {
				if(callback == null) {
					Log.e(TAG, "Received No Content response from the server, but the callback is not of type PutMessageCallback");
					return true;
				}
				missing = callback.handleOkResponse(this,  null);
				if(missing != null && !missing.isEmpty()) {
					callback.handleMissingObjects(missing);
					return false;
				}
				else {
					return true;
				}
			}
			else {
				// Reached only when neither a direct callback nor a base callback is set.
				SimplyReliableMsgIntf activity = SimplyReliableInfra.getInstance()
						.getActivityObserverByMessage(this);
				if (activity != null) {
					missing = activity.handleOkResponse(this, null);
					if (missing != null && !missing.isEmpty()) {
						activity.handleMissingObjects(missing);
						return false;
					} else {
						return true;
					}
				} else {
					BaseCallback observer = SimplyReliableInfra.getInstance()
							.getObserverByMessage(this);
					// An observer that is not a PutMessageCallback, or a null one, is skipped and
					// control falls through to the final return true.
					if (observer instanceof PutMessageCallback) {
						missing = ((PutMessageCallback) observer).handleOkResponse(this, null);
						if(missing != null && !missing.isEmpty()) {
							observer.handleMissingObjects(missing);
							return false;
						} else {
							return true;
						}
					}
				}
			}
		}
		return true;
	}


    /**
     * Always returns true, whether or not a receiver took the redirect; the location is null if
     * the server sent no Location header.
     */
    private boolean handleResponseStatusCodeSeeOther() {
        // notify the callback of the redirection to the location given by the server
        SimplyReliableMsgIntf callback = getCallback();
        if(callback != null) {
        	callback.handleRedirectionResponse(this, getLocationRedirection());
        }
        else  {
        	BaseCallback base = getBaseCallback();
        	if(base != null) {
        		if(base instanceof RedirectionCallback) {
        			((RedirectionCallback) base).handleRedirectionResponse(this, getLocationRedirection());
        		}
        		else {
        			// Here the base callback is, for example, a PutMessageCallback, so the
        			// redirect is only logged.
        			Log.e(TAG, "Received Redirection response from the server, but the callback is not of type RedirectionCallback");
        		}
        	}
        	else {
        		SimplyReliableMsgIntf activity = SimplyReliableInfra.getInstance().getActivityObserverByMessage(this);
        		if(activity != null) {
        			activity.handleRedirectionResponse(this, getLocationRedirection());
        		}
        		else {
        			BaseCallback observer = SimplyReliableInfra.getInstance().getObserverByMessage(this);
        			if(observer instanceof RedirectionCallback) {
        				((RedirectionCallback) observer).handleRedirectionResponse(this, getLocationRedirection());
        			}
        		}
        	}
        }
        
        return true;
    }


	private boolean handleResponseStatusCodeOk() {
		
		Map<String, Object> missing = null;
		SimplyReliableMsgIntf simplyReliableMsgIntf = getCallback();
		Gson gson = new Gson();
		Object responseObject = null;
		if(responseType != null) {
			// Gson returns null for a null body, and malformed JSON throws a Gson exception that
			// propagates out of handleResponse.
			responseObject = gson.fromJson(getRawResponse(), responseType);
		}
		if (simplyReliableMsgIntf != null) {
			missing = simplyReliableMsgIntf.handleOkResponse(this, responseObject);
			if (missing != null && !missing.isEmpty()) {
				// some objects are missing
				simplyReliableMsgIntf.handleMissingObjects(missing);
				return false;
			} else {
				return true;
			}
		}
		else {
			// the base callback is checked first, then the registered observers
			BaseCallback base = getBaseCallback();
			// Same cast-or-null pattern as the 204 path; a base of another type is logged and
			// treated as handled.
			PutMessageCallback callback = (base instanceof PutMessageCallback) ? (PutMessageCallback) base : null;
			if(base != null) {
				if(callback == null) {
					Log.e(TAG, "Received Ok response from the server, but the callback is not of type PutMessageCallback");
					return true;
				}
				missing = callback.handleOkResponse(this,  responseObject);
				if(missing != null && !missing.isEmpty()) {
					callback.handleMissingObjects(missing);
					return false;
				}
				else {
					return true;
				}
			}
			else {
				SimplyReliableMsgIntf activity = SimplyReliableInfra.getInstance()
						.getActivityObserverByMessage(this);
				if (activity != null) {
					missing = activity.handleOkResponse(this, responseObject);
					if (missing != null && !missing.isEmpty()) {
						activity.handleMissingObjects(missing);
						return false;
					} else {
						return true;
					}
				} else {
					BaseCallback observer = SimplyReliableInfra.getInstance()
							.getObserverByMessage(this);
					// Only a PutMessageCallback observer is given the decoded object; any other
					// observer type reaches the final return true.
					if (observer instanceof PutMessageCallback) {
						missing = ((PutMessageCallback) observer).handleOkResponse(this, responseObject);
						if(missing != null && !missing.isEmpty()) {
							observer.handleMissingObjects(missing);
							return false;
						} else {
							return true;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean isValidCallback(BaseCallback callback) {
		
		// A base callback passes this check only if it is a PutMessageCallback or a
		// RedirectionCallback.
		return (callback instanceof PutMessageCallback || callback instanceof RedirectionCallback);
	}

	@Override
	public String getRequestMethod() {
		// The HTTP method name used for this message.
		return STRING_REP;
	}



}
