/*
 * Sends one OutMessage over HTTP on the thread that runs it, then reports the outcome back to the
 * infrastructure. The URL comes from the message's own root URL, or the constructor's rootUrl when
 * the message has none, and the custom headers go on every request. A multipart GET whose download
 * info is not yet known first gets a HEAD request, which records byte-range support and content
 * length and persists them. After the main call the message state moves to received, then to
 * executed or forced wait. Failures become a result status and go to connectivity or
 * error-response callbacks, and an InternalMessage carrying that status is queued at the end.
 */
package com.torrarex.android.simplyreliable.runnables;

import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.exception.CreateMultipartGetMsgFileException;
import com.torrarex.android.simplyreliable.exception.PersistableMessageReadFailedException;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.InternalMessage;
import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.resthttp.GetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.HeadMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Header;
import com.torrarex.android.simplyreliable.message.resthttp.MultiPartGetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.exception.BadRequestException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.ForbiddenException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InternalServerErrorException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.ResourceNotFoundException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.UserUnauthorizedException;
import com.torrarex.android.simplyreliable.util.HttpUrlConnectionBuilder;
import com.torrarex.android.simplyreliable.util.ReadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ServerCallRunnable implements Runnable {

	private static final String TAG = ServerCallRunnable.class.getSimpleName();

	private OutMessage outMessage;
	private HashMap<String, String> customHeaders;
	private String rootUrl;

	/**
	 * customHeaders may be null or empty, in which case no extra headers are sent.
	 */
	public ServerCallRunnable(OutMessage outMessage, String rootUrl, HashMap<String, String> customHeaders) {
		this.outMessage = outMessage;
		this.rootUrl = rootUrl;
		this.customHeaders = customHeaders;
	}
	
	@Override
	public void run() {
		HttpURLConnection connection = null;
		
		String url;
		// Only a GetMessage gets query parameters in its URL; every other type uses root plus
		// resource path alone.
		if (outMessage instanceof GetMessage) {
			GetMessage getMessage = (GetMessage) outMessage;
			url = ReadUtil.readStringFrom(outMessage.getRootUrl() == null ? rootUrl : outMessage.getRootUrl(), outMessage.getResourcePath(), getMessage.getQueryParams());
		} else {
			url = ReadUtil.readStringFrom(outMessage.getRootUrl() == null ? rootUrl : outMessage.getRootUrl(), outMessage.getResourcePath());
		}
		SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
		
		// result code: 1 = done, 2 = failure, 3 = connectivity error
		int resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_SUCCESS;
		// set when the server answered with an error response that the callbacks must handle
		boolean errorResponse = false;
		
		try {
			// Published before the connection is even created, so a malformed URL still counts as
			// "being sent" and, since MalformedURLException is an IOException, ends up on the
			// connectivity-error path.
			simplyReliableInfra.publishMessageBeingSent(outMessage);

			// Redirects are not followed, so the status code the message sees is the server's own
			// 3xx rather than the redirected target's.
			HttpUrlConnectionBuilder httpUrlConnectionBuilder = new HttpUrlConnectionBuilder(url).
			setRequestMethod(outMessage.getRequestMethod()).setInstanceFollowRedirects(false);

			if (customHeaders != null && !customHeaders.isEmpty()){
				for (Map.Entry<String, String> entry : customHeaders.entrySet()){
					httpUrlConnectionBuilder.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (outMessage instanceof MultiPartGetMessage) {
				MultiPartGetMessage multiPartGetMessage = (MultiPartGetMessage) outMessage;
				// The HEAD request runs only while the flag is false; once it is set and persisted
				// below, later attempts for the same message skip straight to the GET.
				if (!multiPartGetMessage.isDownloadInfoRetrieved()) {
					HeadMessage headMessage = new HeadMessage(outMessage.getResourcePath());

					// Uses the same root-URL choice as the main request but never adds query
					// parameters.
					HttpUrlConnectionBuilder headHttpUrlConnectionBuilder = new HttpUrlConnectionBuilder(ReadUtil.readStringFrom(multiPartGetMessage.getRootUrl() == null ? rootUrl : multiPartGetMessage.getRootUrl(), outMessage.getResourcePath())).
					setRequestMethod(headMessage.getRequestMethod()).setInstanceFollowRedirects(false);
					if (customHeaders != null && !customHeaders.isEmpty()){
						for (Map.Entry<String, String> entry : customHeaders.entrySet()){
							headHttpUrlConnectionBuilder.addRequestProperty(entry.getKey(), entry.getValue());
						}
					}
					
					HttpURLConnection headRequestConnection = headHttpUrlConnectionBuilder.getConnection();
					// The finally block releases the HEAD connection even when executeServerCall
					// throws.
					try {
						headMessage.executeServerCall(headRequestConnection);
					} finally {
						if (headRequestConnection != null)
							headRequestConnection.disconnect();
					}
					
					// Only exactly 200 is accepted; a 204 or 206, for example, throws
					// InvalidResponseCodeException, which lands in the server-failure catch below.
					if (headMessage.getStatusCode() != 200) {
						Logger.e(TAG, "Unknown status code - 1 for message " + this);
						throw new InvalidResponseCodeException("The response code returned by the server is invalid. Please check with the server response for this call", headMessage.getStatusCode());
					}
					
					// Header names are compared case-sensitively. Accept-Ranges can only turn byte
					// ranges on, never off. A non-numeric Content-Length makes parseLong throw
					// NumberFormatException, which reaches the generic catch with no
					// error-response callback.
					for (Header responseHeader : headMessage.getResponseHeaders()) {
						if (responseHeader.getName().equals("Accept-Ranges")) {
							if (responseHeader.getValue().equals(MultiPartGetMessage.BYTES_RANGE))
								multiPartGetMessage.setAcceptByteRanges(true);
						} else if (responseHeader.getName().equals("Content-Length")) {
							multiPartGetMessage.setContentLength(Long.parseLong(responseHeader.getValue()));
						}
					}
					// The flag is set in memory before persisting, so if updateObject fails the
					// failure is only printed and this run still proceeds to the GET.
					multiPartGetMessage.setDownloadInfoRetrieved(true);
					
					try {
						multiPartGetMessage.updateObject();
					} catch (PersistableMessageReadFailedException e) {
						e.printStackTrace();
					}
				}
			}
			// The builder was created before the HEAD request, but its connection is taken and
			// used only from here.
			connection = httpUrlConnectionBuilder.getConnection();
			outMessage.executeServerCall(connection);
			
			// The received state is recorded before checkStatus and handleResponse, so a message
			// that later fails on its status is still marked as received by the server.
			outMessage.setAndUpdateState(Message.STATE_RECEIVED_BY_SERVER);
			
			outMessage.checkStatus();

			// handleResponse decides completion: true moves the message to EXECUTED, false to
			// FORCED_WAIT.
			boolean messageCompleted = outMessage.handleResponse();
			
			if (messageCompleted)
				outMessage.setAndUpdateState(Message.STATE_EXECUTED);
			else
				outMessage.setAndUpdateState(Message.STATE_FORCED_WAIT);

			simplyReliableInfra.publishMessageSentSuccess(outMessage);
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "IO error in communicating with server for " + url + ". Exception is " + e);
			resultStatus = InternalMessage.STATUS_CODE_CANNOT_REACH_SERVER;
			
			// The handler is picked in a fixed order: the message's callback, then its base
			// callback, then the activity observer, then the observer. Only the first non-null one
			// is called; if all are null, nobody is notified. errorResponse stays false here.
			SimplyReliableMsgIntf simplyReliableCallback = outMessage.getCallback();
			if( simplyReliableCallback != null ) {
				simplyReliableCallback.handleConnectivityError(outMessage);
			} else {
				BaseCallback baseCallback = outMessage.getBaseCallback();
				if( baseCallback != null ) {
					baseCallback.handleConnectivityError(outMessage);
				} else {
					simplyReliableCallback = simplyReliableInfra.getActivityObserverByMessage(outMessage);
					if (simplyReliableCallback != null)
						simplyReliableCallback.handleConnectivityError(outMessage);
					else {
						baseCallback = simplyReliableInfra.getObserverByMessage(outMessage);
						if (baseCallback != null)
							baseCallback.handleConnectivityError(outMessage);
					}
				}
			}
		} catch (ResourceNotFoundException e) {
			// Each server-side failure below sets FAIL and errorResponse, so the failure is
			// published and the error-response callbacks run after the try.
			Log.i(TAG, "Resource not found for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (InternalServerErrorException e) {
			Log.i(TAG, "Internal server error for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (BadRequestException e) {
			Log.i(TAG, "Bad request to server for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (UserUnauthorizedException e) {
			Log.i(TAG, "User unauthorized for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (ForbiddenException e) {
			Log.i(TAG, "User forbidden for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (CreateMultipartGetMsgFileException e) {
			Log.i(TAG, "Error in creating the file for the Multipart get message for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (InvalidResponseCodeException e) {
			Log.i(TAG, "Invalid response code for url " + url + ". Exception msg is " + e.getMessage());
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
			errorResponse = true;
		} catch (Exception e) {
			// The catch-all sets FAIL but not errorResponse, so the failure is published without
			// an error-response callback.
			e.printStackTrace();
			Log.i(TAG, "Some other exception at the time of sending the message. Exception message is " + e);
			resultStatus = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
		} finally {
			// connection is assigned only by the getConnection call, so it is still null when the
			// failure happened earlier, and nothing is disconnected here.
			if( connection != null )
				connection.disconnect();
		}
		
		// The connectivity path keeps CANNOT_REACH_SERVER, so it is not published as a send
		// failure.
		if ( resultStatus == InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL ) {
			simplyReliableInfra.publishMessageSentFailure(outMessage);
		}
		if ( errorResponse ) {
			// Uses the same handler order as the connectivity path and passes the raw response,
			// its content type and the status code.
			SimplyReliableMsgIntf simplyReliableCallback = outMessage.getCallback();
			if( simplyReliableCallback != null ) {
				simplyReliableCallback.handleErrorResponse(outMessage, outMessage.getRawResponseContentType(), outMessage.getRawResponse(), outMessage.getStatusCode());
			} else {
				BaseCallback baseCallback = outMessage.getBaseCallback();
				if( baseCallback != null ) {
					baseCallback.handleErrorResponse(outMessage, outMessage.getRawResponseContentType(), outMessage.getRawResponse(), outMessage.getStatusCode());
				} else {
					simplyReliableCallback = simplyReliableInfra.getActivityObserverByMessage(outMessage);
					if (simplyReliableCallback != null)
						simplyReliableCallback.handleErrorResponse(outMessage, outMessage.getRawResponseContentType(), outMessage.getRawResponse(), outMessage.getStatusCode());
					else {
						baseCallback = simplyReliableInfra.getObserverByMessage(outMessage);
						if (baseCallback != null)
							baseCallback.handleErrorResponse(outMessage, outMessage.getRawResponseContentType(), outMessage.getRawResponse(), outMessage.getStatusCode());
					}
				}
			}
		}
		// Queued on every path, including all caught exceptions, with the final resultStatus.
		simplyReliableInfra.addInternalMessageAcquiringLock(new InternalMessage(outMessage, InternalMessage.TYPE_OUT_MSG_RESULT, resultStatus));
	}
}
