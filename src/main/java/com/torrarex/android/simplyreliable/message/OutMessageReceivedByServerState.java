/*
 * Handles an outgoing message once its server call has come back: checks the response status, lets
 * the message handle a good response and moves it to executed or forced wait, then publishes
 * success. Typed HTTP error exceptions are logged and passed to the first error handler found, in
 * order: the message's callback, its base callback, the active observer, then the registered
 * observer. Any exception publishes a sent-failure event instead. The method ends by queueing an
 * internal message that carries a success or fail code.
 */
package com.torrarex.android.simplyreliable.message;

import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.resthttp.exception.BadRequestException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.ForbiddenException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InternalServerErrorException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.ResourceNotFoundException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.UserUnauthorizedException;

class OutMessageReceivedByServerState extends OutMessageState {

	private static final long serialVersionUID = 1L;

	private static final String TAG = OutMessageReceivedByServerState.class.getSimpleName();

	public OutMessageReceivedByServerState() {
		super(Message.STATE_RECEIVED_BY_SERVER);
	}

	/**
	 * @see com.torrarex.android.simplyreliable.message.OutMessageState#execute(com.torrarex.android.simplyreliable.message.OutMessage)
	 */
	@Override
	public void execute(OutMessage msg) {
		// Starts true and is cleared by every catch, so it is false exactly when a step inside the
		// try threw, including the success publish itself.
		boolean messageSentSucc = true;
		// Set only by the typed response exceptions; a generic Exception still publishes failure
		// but reaches no error handler.
		boolean errorHandled = false;
		try {
			// Expected to throw the typed exceptions caught below; the catch-all for Exception
			// must stay last, or the more specific catches would become unreachable.
			msg.checkStatus();
			// if response data is available, handle it and wrap up the message processing.		
			if(msg.handleResponse()) {
				msg.setAndUpdateState(Message.STATE_EXECUTED);
			} else {
				// A false result means the response was not fully dealt with, for example when
				// DeleteMessage's callback reports missing objects, so the message waits instead
				// of finishing.
				msg.setAndUpdateState(Message.STATE_FORCED_WAIT);
			}

			SimplyReliableInfra.getInstance().publishMessageSentSuccess(msg);

		} catch (ResourceNotFoundException rnfe) {
			Log.i(TAG, "Resource not found for url " + msg + ". Exception msg is " + rnfe.getMessage());
			messageSentSucc = false;
			errorHandled = true;
		} catch (InternalServerErrorException isee) {
			Log.i(TAG, "Internal server error for url " + msg + ". Exception msg is " + isee.getMessage());
			messageSentSucc = false;
			errorHandled = true;
		} catch (BadRequestException bre) {
			Log.i(TAG, "Bad request to server for url " + msg + ". Exception msg is " + bre.getMessage());
			messageSentSucc = false;
			errorHandled = true;
		} catch (UserUnauthorizedException uue) {
			Log.i(TAG, "User unauthorized for url " + msg + ". Exception msg is " + uue.getMessage());
			messageSentSucc = false;
			errorHandled = true;
		} catch (ForbiddenException fe) {
			Log.i(TAG, "User forbidden for url " + msg + ". Exception msg is " + fe.getMessage());
			messageSentSucc = false;
			errorHandled = true;
		} catch (InvalidResponseCodeException ivrce) {
			Log.i(TAG, "Invalid response code for url " + msg + ". Exception msg is " + ivrce.getMessage());
			messageSentSucc = false;
			errorHandled = true;
		} catch (Exception ex) {
			// Unexpected failures get a stack trace because, unlike the typed cases, no error
			// handler will see them.
			ex.printStackTrace();
			Log.i(TAG, "Some other exception at the time of sending the message. Exception message is " + ex);
			messageSentSucc = false;
		}	
		if(!messageSentSucc) {
			SimplyReliableInfra.getInstance().publishMessageSentFailure(msg);
		}
		if(errorHandled){
			// Only the first non-null handler in the chain is called; if every one is null, the
			// error response is only logged.
			SimplyReliableMsgIntf callback = msg.getCallback();
			if(callback != null) {
				callback.handleErrorResponse(msg, msg.getRawResponseContentType(), msg.getRawResponse(), msg.getStatusCode());
			} else {
				BaseCallback baseCallback = msg.getBaseCallback();
				if(baseCallback != null) {
					baseCallback.handleErrorResponse(msg, msg.getRawResponseContentType(), msg.getRawResponse(), msg.getStatusCode());
				} else {
					SimplyReliableMsgIntf activityObserver = SimplyReliableInfra.getInstance().getActivityObserverByMessage(msg);
					if(activityObserver != null) {
						activityObserver.handleErrorResponse(msg, msg.getRawResponseContentType(), msg.getRawResponse(), msg.getStatusCode());
					} else {
						BaseCallback observer = SimplyReliableInfra.getInstance().getObserverByMessage(msg);
						if(observer != null) {
							observer.handleErrorResponse(msg, msg.getRawResponseContentType(), msg.getRawResponse(), msg.getStatusCode());
						}
					}
				}
			}	
		}
		// create the internal message to inform the SimplyReliable that this message has been received by the server.
		// result code: 1 on success, 2 on failure
		InternalMessage intMsg = new InternalMessage(msg, InternalMessage.TYPE_OUT_MSG_RESULT, messageSentSucc ? InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_SUCCESS : InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL);
		// Runs after any error handler has been called, and whether the send succeeded or failed.
		SimplyReliableInfra.getInstance().addInternalMessage(intMsg );
	}
}
