/*
 * Sends an HTTP HEAD request and reports selected response headers to a HeadMessageCallback.
 * executeServerCall runs first. On 200 it copies a fixed set of header fields into
 * responseHeaders; otherwise it stores the error body and content type. handleResponse then passes
 * the list to the base callback or, when there is none, a registered observer, and returns true
 * unless that callback reported missing objects. Only 200 is accepted.
 */
package com.torrarex.android.simplyreliable.message.resthttp;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.exception.BadResponseException;
import com.torrarex.android.simplyreliable.exception.CreateMultipartGetMsgFileException;
import com.torrarex.android.simplyreliable.exception.GetMessageResponseFileStorageException;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.HeadMessageCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a Head message
 * 
 */
public class HeadMessage extends OutMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String STRING_REP = "HEAD";

	private static final String TAG = HeadMessage.class.getSimpleName();

	/**
	 * Every constructor creates this list empty, so it is never null. fillResponseHeaders only
	 * appends to it, so a second executeServerCall on one instance adds the headers again.
	 */
	private List<Header> responseHeaders;

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param hcb
	 */
	public HeadMessage(Resource resource, HeadMessageCallback hcb) {
		super(resource, hcb);
		this.responseHeaders = new ArrayList<Header>();
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 */
	public HeadMessage(Resource resource) {
		super(resource);
		this.responseHeaders = new ArrayList<Header>();
	}

	/**
	 * Constructor
	 * 
	 */
	public HeadMessage() {
		this.responseHeaders = new ArrayList<Header>();
	}

	/**
	 * Returns the response headers
	 * 
	 * @return
	 */
	public List<Header> getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public void executeServerCall(HttpURLConnection httpcon)
			throws IOException, CreateMultipartGetMsgFileException {
		statusCode = httpcon.getResponseCode();
		if (statusCode == 200) {
			// Only these five headers are copied, in this order. Headers the server omits are
			// skipped, so a reply without Accept and Accept-Ranges yields a three-entry list.
			List<String> responseHeaderFields = new ArrayList<String>();
			responseHeaderFields.add("Accept");
			responseHeaderFields.add("Accept-Ranges");
			responseHeaderFields.add("Content-Length");
			responseHeaderFields.add("Content-Type");
			responseHeaderFields.add("Location");
			fillResponseHeaders(httpcon, responseHeaderFields);
		}
		else {
			// No headers are kept for a non-200 response, only the error body and its content type
			// when getErrorStream is non-null.
			try {
				InputStream is = httpcon.getErrorStream();
				if(is != null) {
					setRawResponse(ReadUtil.readStringFrom(is));
					setRawResponseContentType(httpcon.getHeaderField("Content-Type"));
				}
			}
			catch(IOException e) {
				//Error stream does not have any content
			}

		}
	}

	@Override
	public boolean handleResponse() throws GetMessageResponseFileStorageException, 
			BadResponseException, InvalidResponseCodeException {
		// Starts true, so a 200 with neither a base callback nor a registered observer counts as
		// finished.
		boolean stop = true;
		BaseCallback bcb = null;
		switch (statusCode) {
		case 200:
			bcb = getBaseCallback();
			if (bcb != null) {
				HeadMessageCallback hcb = (HeadMessageCallback) getBaseCallback();
				// A non-empty missing-objects map goes to handleMissingObjects and makes the
				// result false.
				Map<String, Object> objs = hcb.handleOkResponse(this,
						responseHeaders);
				if (objs != null && !objs.isEmpty()) {
					hcb.handleMissingObjects(objs);
					stop = false;
				} else {
					stop = true;
				}
			} else {
				bcb = SimplyReliableInfra.getInstance()
						.getObserverByMessage(this);
				if (bcb != null) {
					HeadMessageCallback hcb = (HeadMessageCallback) bcb;
					Map<String, Object> objs = hcb.handleOkResponse(this,
							responseHeaders);
					if (objs != null && !objs.isEmpty()) {
						hcb.handleMissingObjects(objs);
						stop = false;
					} else {
						stop = true;
					}
				}
			}
			break;
		// Any code other than 200, including 204, is logged and thrown as
		// InvalidResponseCodeException.
		default:
			Logger.e(TAG, "Unknown status code - " + statusCode
					+ " for message " + this);
			throw new InvalidResponseCodeException(
					"The response code returned by the server is invalid. Please check with the server response for this call",
					statusCode);
		}
		return stop;
	}

	/**
	 * Fills the response headers in responseHeaders
	 * 
	 * @param httpcon
	 * @param responseHeaderFields
	 */
	private void fillResponseHeaders(HttpURLConnection httpcon,
			List<String> responseHeaderFields) {
		for (String field : responseHeaderFields) {
			String value = httpcon.getHeaderField(field);
			if (value != null) {
				responseHeaders.add(new Header(field, value));
			}
		}
	}

	@Override
	public boolean isValidCallback(BaseCallback cb) {
		// A null cb fails the instanceof test and is rejected.
		if (cb instanceof HeadMessageCallback) {
			return true;
		}
		return false;
	}

	@Override
	public String getRequestMethod() {
		return STRING_REP;
	}

}
