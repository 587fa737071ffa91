/*
 * Sends an HTTP GET and delivers the response to a callback in two phases. executeServerCall runs
 * first: on 200 it streams the body into a private file named after the transaction id and keeps
 * that file in the file field; on any other status it keeps the error body and its content type.
 * handleResponse then switches on the stored statusCode. For 200 it reopens the file and either
 * parses it with Gson into responseType or passes the raw stream on; for 204 it passes null; any
 * other code throws. The result is true unless the chosen callback reported missing objects.
 */
package com.torrarex.android.simplyreliable.message.resthttp;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.Logger;
import com.torrarex.android.simplyreliable.exception.BadResponseException;
import com.torrarex.android.simplyreliable.exception.CreateMultipartGetMsgFileException;
import com.torrarex.android.simplyreliable.exception.GetMessageResponseFileStorageException;
import com.torrarex.android.simplyreliable.exception.InputStreamReadException;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.GetMessageCallback;
import com.torrarex.android.simplyreliable.message.MultiPartGetMessageCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.StreamingResponseCallback;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.util.FileFactory;
import com.torrarex.android.simplyreliable.util.ReadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * This class represents a Get message
 * 
 */
public class GetMessage extends OutMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getRequestMethod, so the connection is issued as an HTTP GET.
	 */
	public static final String STRING_REP = "GET";

	private static final String TAG = GetMessage.class.getSimpleName();

	/**
	 * Selects how a 200 body is delivered. A non-null value means the stored file is parsed with
	 * Gson into this type and the callback is cast to GetMessageCallback. Null means the open file
	 * stream is passed through and the callback is cast to StreamingResponseCallback. The
	 * streaming and resource-only constructors leave it null.
	 */
	private Type responseType;

	/**
	 * Set only by the constructors that take it and null otherwise; within this class it is only
	 * exposed through getQueryParams.
	 */
	private QueryParams queryParams;

	/**
	 * Temporary file holding a 200 body. It is assigned in executeServerCall, then read and
	 * deleted by the 200 handling, so handleResponse for a 200 depends on executeServerCall having
	 * run first on the same instance.
	 */
	private File file;

	/**
	 * The CREATE message reports a failure while writing the body to disk; the FILE message below
	 * reports a stored body that cannot be opened or read back.
	 */
	private static final String GET_MESSAGE_RESPONSE_FILE_CREATE_ERROR = "Unable to save the GET message response in the internal file system";

	private static final String GET_MESSAGE_RESPONSE_FILE_ERROR = "File in which the GET response was saved, not found or is corrupt!";

	private static final String FILE_DELETE_SUCCESS = "Delete temporary file used for saving the response of the get message";

	private static final String FILE_DELETE_ERROR = "Error in deleting the temporary file used for saving the response of the get message";

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param responseType
	 * @param smfcb
	 */
	public GetMessage(Resource resource, Type responseType,
			SimplyReliableMsgIntf smfcb) {
		super(resource, smfcb);
		this.responseType = responseType;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param responseType
	 * @param gmcb
	 */
	public GetMessage(Resource resource, Type responseType,
			GetMessageCallback gmcb) {
		super(resource, gmcb);
		this.responseType = responseType;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param queryParams
	 * @param responseType
	 * @param gmcb
	 */
	public GetMessage(Resource resource, QueryParams queryParams,
			Type responseType, GetMessageCallback gmcb) {
		super(resource, gmcb);
		this.responseType = responseType;
		this.queryParams = queryParams;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param responseType
	 * @param mpcb
	 */
	public GetMessage(Resource resource, Type responseType,
			MultiPartGetMessageCallback mpcb) {
		super(resource, mpcb);
		this.responseType = responseType;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param responseType
	 * @param mpcb
	 * @param rootUrl
	 */
	public GetMessage(Resource resource, Type responseType,
			MultiPartGetMessageCallback mpcb, String rootUrl) {
		super(resource, mpcb, rootUrl);
		this.responseType = responseType;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param sbcb
	 */
	public GetMessage(Resource resource, StreamingResponseCallback sbcb) {
		super(resource, sbcb);
		this.responseType = null;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param queryParams
	 * @param sbcb
	 */
	public GetMessage(Resource resource, QueryParams queryParams,
			StreamingResponseCallback sbcb) {
		super(resource, sbcb);
		this.responseType = null;
		this.queryParams = queryParams;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param responseType
	 */
	public GetMessage(Resource resource, Type responseType) {
		super(resource);
		this.responseType = responseType;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param queryParams
	 * @param responseType
	 */
	public GetMessage(Resource resource, QueryParams queryParams,
			Type responseType) {
		super(resource);
		this.responseType = responseType;
		this.queryParams = queryParams;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 */
	public GetMessage(Resource resource) {
		super(resource);
		this.responseType = null;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param queryParams
	 */
	public GetMessage(Resource resource, QueryParams queryParams) {
		super(resource);
		this.queryParams = queryParams;
		this.responseType = null;
	}

	/**
	 * Constructor
	 * 
	 * @param resource
	 * @param rootUrl
	 */
	public GetMessage(Resource resource, String rootUrl) {
		super(resource, rootUrl);
		this.responseType = null;
	}

	/**
	 * Constructor
	 * 
	 * @param responseType
	 */
	public GetMessage(Type responseType) {
		this.responseType = responseType;
	}

	/**
	 * Constructor
	 */
	public GetMessage() {
		this.responseType = null;
	}

	/**
	 * Returns the type of the response
	 * 
	 * @return
	 */
	public Type getResponseType() {
		return responseType;
	}

	/**
	 * Returns the query params associated with the get message
	 * 
	 * @return
	 */
	public QueryParams getQueryParams() {
		return queryParams;
	}

	@Override
	public void executeServerCall(HttpURLConnection httpcon)
			throws IOException, GetMessageResponseFileStorageException,
			CreateMultipartGetMsgFileException {
		// Saved in the inherited statusCode field, which handleResponse switches on after this
		// call returns.
		statusCode = httpcon.getResponseCode();
		if (statusCode == 200) {
			InputStream is = httpcon.getInputStream();
			byte[] buffer = new byte[SimplyReliableInfra.READ_BUFFER_SIZE];
			BufferedOutputStream wr = null;
			int length = 0;
			// The name is the class tag plus the transaction id, for example GetMessage_42 for id
			// 42. Messages with different ids therefore write different files, while a repeated
			// send of the same message writes the same file again.
			String fileName = TAG + "_" + getTransactionId();
			file = FileFactory.getInstance()
					.createFileWithDirectoryAndFileName(
							SimplyReliableInfra.getInstance().getAppContext()
									.getFilesDir(), fileName);
			try {
				// openFileOutput writes into the app's private files directory, the same directory
				// given to FileFactory above, so the File object and the written data refer to one
				// path; MODE_PRIVATE replaces any earlier content.
				FileOutputStream outputStream = SimplyReliableInfra
						.getInstance().getAppContext()
						.openFileOutput(fileName, Context.MODE_PRIVATE);
				wr = new BufferedOutputStream(outputStream);
				// read failures are rethrown as they are, write failures become storage errors
				try {
					length = is.read(buffer, 0, buffer.length);
				} catch (IOException ioe) {
					throw new InputStreamReadException(ioe);
				}
				// Copies chunk by chunk until read signals end of stream. Each write uses the
				// count just read, so a final chunk of 300 bytes in a larger buffer writes only
				// those 300 bytes.
				while (length != MultiPartGetMessage.END_OF_STREAM) {
					wr.write(buffer, 0, length);
					try {
						length = is.read(buffer, 0, buffer.length);
					} catch (IOException ioe) {
						throw new InputStreamReadException(ioe);
					}
				}
				// Flushes the buffered tail before the finally block closes the stream.
				wr.flush();
			} catch (IOException e) {
				throw new GetMessageResponseFileStorageException(
						GET_MESSAGE_RESPONSE_FILE_CREATE_ERROR);
			} catch (InputStreamReadException isre) {
				// Unwraps the IOException held by InputStreamReadException and rethrows it, so a
				// network read failure leaves the method as a plain IOException rather than as a
				// storage error.
				throw isre.getException();
			} finally {
				if (wr != null)
					wr.close();
			}
			// Recorded after the body is saved; getHeaderField gives null when the response has no
			// Location header.
			setLocationRedirection(httpcon.getHeaderField("Location"));
		}
		else {
			try {
				// getErrorStream can be null when the server sent no body; the raw response and
				// its content type then stay unset.
				InputStream is = httpcon.getErrorStream();
				if(is != null) {
					setRawResponse(ReadUtil.readStringFrom(is));
					setRawResponseContentType(httpcon.getHeaderField("Content-Type"));
				}
			}
			catch(IOException e) {
				//Error stream does not have any content
			}
			// The Location header is kept for non-200 codes too, such as a redirect response.
			setLocationRedirection(httpcon.getHeaderField("Location"));
		}
	}

	@Override
	public boolean handleResponse() throws GetMessageResponseFileStorageException, 
			BadResponseException, InvalidResponseCodeException {
		boolean stop = false;
		// A true result means handling is finished and any stored file has been deleted. False
		// means a callback reported missing objects.
		switch (statusCode) {
		case 200:
			stop = handleResponseStatusCodeOk();
			break;
		case 204:
			stop = handleResponseStatusCodeNoContent();
			break;
		// Every code other than 200 and 204 is logged and thrown with the code attached. This
		// includes redirects and error responses whose body executeServerCall stored.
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
	 * Handles a 204 status code from the server
	 * 
	 * @return
	 */
	private boolean handleResponseStatusCodeNoContent() {
		// Starts as true, so a 204 with no callback or observer counts as finished. The lookup
		// order is the message callback, the base callback, an activity observer for this message,
		// then a registered observer. The first non-null one alone receives a null response.
		boolean stop = true;
		SimplyReliableMsgIntf smfcb = getCallback();
		if (smfcb != null) {
			Map<String, Object> objs = smfcb.handleOkResponse(this, null);
			if (objs != null && !objs.isEmpty()) {
				smfcb.handleMissingObjects(objs);
				stop = false;
			}
		} else {
			BaseCallback bcb = getBaseCallback();
			if (bcb != null) {
				// The cast follows responseType: a non-null type pairs with GetMessageCallback and
				// null pairs with StreamingResponseCallback. This is the same pairing that
				// isValidCallback accepts.
				if (responseType != null) {
					GetMessageCallback<Object> gcb = (GetMessageCallback<Object>) bcb;
					stop = handleResponseStatusCodeNoContentWithResponseType(gcb);
				} else {
					StreamingResponseCallback mbcb = (StreamingResponseCallback) bcb;
					stop = handleResponseStatusCodeNoContentWithoutResponseType(mbcb);
				}
			} else {
				SimplyReliableMsgIntf activity = SimplyReliableInfra
						.getInstance()
						.getActivityObserverByMessage(this);
				if (activity != null) {
					smfcb = activity;
					Map<String, Object> objs = smfcb.handleOkResponse(this,
							null);
					if (objs != null && !objs.isEmpty()) {
						smfcb.handleMissingObjects(objs);
						stop = false;
					}
				} else {
					bcb = SimplyReliableInfra.getInstance()
							.getObserverByMessage(this);
					if (bcb != null) {
						if (responseType != null) {
							GetMessageCallback<Object> gcb = (GetMessageCallback<Object>) bcb;
							stop = handleResponseStatusCodeNoContentWithResponseType(gcb);
						} else {
							StreamingResponseCallback mbcb = (StreamingResponseCallback) bcb;
							stop = handleResponseStatusCodeNoContentWithoutResponseType(mbcb);
						}
					}
				}
			}
		}
		return stop;
	}

	/**
	 * Handles a 204 status code for a response without responseType
	 * 
	 * @param mbcb
	 * @return
	 */
	private boolean handleResponseStatusCodeNoContentWithoutResponseType(
			StreamingResponseCallback mbcb) {
		// A non-empty map from handleOkResponse is passed back to handleMissingObjects and makes
		// the result false; a null or empty map leaves it true.
		boolean stop = true;
		Map<String, Object> objs = mbcb.handleOkResponse(this, null);
		if (objs != null && !objs.isEmpty()) {
			mbcb.handleMissingObjects(objs);
			stop = false;
		}
		return stop;
	}

	/**
	 * Handles a 204 status code when the message has a response type
	 * 
	 * @param gcb
	 * @return
	 */
	private boolean handleResponseStatusCodeNoContentWithResponseType(
			GetMessageCallback gcb) {
		boolean stop = true;
		Map<String, Object> objs = gcb.handleOkResponse(this, null);
		if (objs != null && !objs.isEmpty()) {
			gcb.handleMissingObjects(objs);
			stop = false;
		}
		return stop;
	}

	/**
	 * Handles the 200 server response code
	 * 
	 * @return true if the request should be treated as complete
	 * @throws GetMessageResponseFileStorageException
	 * @throws BadResponseException
	 */
	private boolean handleResponseStatusCodeOk()
			throws GetMessageResponseFileStorageException, BadResponseException {
		// Opens the stored body by file name through openFileInput, which reads from the same
		// private directory it was written to. A missing file becomes a
		// GetMessageResponseFileStorageException.
		boolean stop = false;
		FileInputStream fis = null;
		try {
			fis = SimplyReliableInfra.getInstance().getAppContext()
					.openFileInput(file.getName());
		} catch (FileNotFoundException e) {
			Log.e(TAG, GET_MESSAGE_RESPONSE_FILE_ERROR);
			throw new GetMessageResponseFileStorageException(
					GET_MESSAGE_RESPONSE_FILE_ERROR);
		}
		if (responseType != null) {
			stop = handleResponseStatusCodeOkWithResponseType(fis);
		} else {
			stop = handleResponseStatusCodeOkWithoutResponseType(fis);
		}
		// The stream is closed as soon as the handler returns, so a callback given the raw stream
		// must read it inside handleOkResponse. A close failure is only logged.
		try {
			fis.close();
		} catch (IOException e) {
			Log.e(TAG,
					"Unable to close the stream after the handling of ok response");
		}
		// The file is deleted only when handling finished; when a callback reported missing
		// objects it stays on disk. A failed delete is logged, not thrown.
		if (stop) {
			if (file.delete()) {
				Log.i(TAG, FILE_DELETE_SUCCESS);
			} else {
				Log.e(TAG, FILE_DELETE_ERROR);
			}
		}
		return stop;
	}

	/**
	 * Handles a Ok status code in case of a response without response type
	 * 
	 * @param fis
	 * @return
	 */
	private boolean handleResponseStatusCodeOkWithoutResponseType(
			FileInputStream fis) {
		// Uses the same lookup order and true default as the 204 handling, but the callback
		// receives the open FileInputStream over the stored body instead of null.
		boolean stop = true;
		SimplyReliableMsgIntf smfcb = getCallback();
		if (smfcb != null) {
			Map<String, Object> objs = smfcb.handleOkResponse(this, fis);
			if (objs != null && !objs.isEmpty()) {
				smfcb.handleMissingObjects(objs);
				stop = false;
			}
		} else {
			StreamingResponseCallback sbcb = (StreamingResponseCallback) getBaseCallback();
			if (sbcb != null) {
				Map<String, Object> objs = sbcb.handleOkResponse(this, fis);
				if (objs != null && !objs.isEmpty()) {
					sbcb.handleMissingObjects(objs);
					stop = false;
				}
			} else {
				SimplyReliableMsgIntf activity = SimplyReliableInfra.getInstance()
						.getActivityObserverByMessage(this);
				if (activity != null) {
					smfcb = activity;
					Map<String, Object> objs = smfcb
							.handleOkResponse(this, fis);
					if (objs != null && !objs.isEmpty()) {
						smfcb.handleMissingObjects(objs);
						stop = false;
					}
				} else {
					BaseCallback bcb = SimplyReliableInfra.getInstance()
							.getObserverByMessage(this);
					if (bcb != null) {
						StreamingResponseCallback mbcb = (StreamingResponseCallback) bcb;
						Map<String, Object> objs = mbcb.handleOkResponse(this,
								fis);
						if (objs != null && !objs.isEmpty()) {
							mbcb.handleMissingObjects(objs);
							stop = false;
						}
					}
				}
			}
		}
		return stop;
	}

	/**
	 * Handles a Ok status code in case of a response with responseType
	 * 
	 * @param fis
	 * @return
	 * @throws GetMessageResponseFileStorageException
	 * @throws BadResponseException
	 */
	private boolean handleResponseStatusCodeOkWithResponseType(
			FileInputStream fis) throws GetMessageResponseFileStorageException,
			BadResponseException {
		boolean stop = true;
		SimplyReliableMsgIntf smfcb = getCallback();
		Object parsedResponse = null;
		// Gson reads straight from the file through an InputStreamReader in the platform default
		// charset. An empty file yields a null parsedResponse, which is still delivered to the
		// callback.
		Gson gson = new Gson();
		InputStreamReader isReader = new InputStreamReader(fis);
		try {
			parsedResponse = gson.fromJson(isReader, responseType);
		} catch(JsonIOException e) {
			// Both an I/O error while parsing and JSON that does not match responseType delete the
			// file before throwing. The first becomes a storage error and the second a
			// BadResponseException.
			Log.e(TAG, "Error in reading the json response from the temp file storage, " +
					"for the GetMessage.Exception message is "+e);
			file.delete();
			throw new GetMessageResponseFileStorageException(GET_MESSAGE_RESPONSE_FILE_ERROR);
		} 
		catch(JsonSyntaxException e) {
			Log.e(TAG, "Mismatch between the json response and the object type that it needs " +
					"to be unmarshalled to.Exception message is "+e);
			file.delete();
			throw new BadResponseException("Bad json response received from the server");
		}
		finally {
			try {
				// Closing the reader also closes fis, which handleResponseStatusCodeOk then closes
				// once more.
				isReader.close(); 
			}
			catch(IOException e) {
				Log.i(TAG,"Error in closing the stream");
			}
		}
		// The parsed object goes to the first that exists of the message callback, the base
		// callback, an activity observer or a registered observer; if none exists the result stays
		// true.
		if (smfcb != null) {
			Map<String, Object> objs = smfcb.handleOkResponse(this, parsedResponse);
			if (objs != null && !objs.isEmpty()) {
				smfcb.handleMissingObjects(objs);
				stop = false;
			}
		} else {
			GetMessageCallback<Object> gcb = (GetMessageCallback<Object>) getBaseCallback();
			if (gcb != null) {
				Map<String, Object> objs = gcb.handleOkResponse(this, parsedResponse);
				if (objs != null && !objs.isEmpty()) {
					gcb.handleMissingObjects(objs);
					stop = false;
				}
			} else {
				SimplyReliableMsgIntf activity = SimplyReliableInfra.getInstance()
						.getActivityObserverByMessage(this);
				if (activity != null) {
					smfcb = activity;
					Map<String, Object> objs = smfcb.handleOkResponse(this, parsedResponse);
					if (objs != null && !objs.isEmpty()) {
						smfcb.handleMissingObjects(objs);
						stop = false;
					}
				} else {
					BaseCallback bcb = SimplyReliableInfra.getInstance()
							.getObserverByMessage(this);
					if (bcb != null) {
						gcb = (GetMessageCallback<Object>) bcb;
						Map<String, Object> objs = gcb.handleOkResponse(this, parsedResponse);
						if (objs != null && !objs.isEmpty()) {
							gcb.handleMissingObjects(objs);
							stop = false;
						}
					}
				}
			}
		}
		return stop;
	}

	@Override
	public boolean isValidCallback(BaseCallback cb) {
		boolean result = false;
		// The result is true for a GetMessageCallback only when responseType is non-null, and for
		// a StreamingResponseCallback only when it is null, as the response handling casts by the
		// responseType. Every other callback type is rejected.
		if (cb instanceof GetMessageCallback || cb instanceof StreamingResponseCallback ) {
			result = true;
		}
		if (result) {
			// An object implementing both callback interfaces passes the first check. With
			// responseType null, the second clause still rejects it because it is a
			// GetMessageCallback. A null cb fails both instanceof tests and yields false.
			return (responseType != null && cb instanceof GetMessageCallback) || 
				(responseType == null && !(cb instanceof GetMessageCallback));
		}
		return result;
	}

	@Override
	public String getRequestMethod() {
		return STRING_REP;
	}

}
