/*
 * Base for requests sent to a server. Each instance carries its resource path, callback, HTTP
 * status and raw response, and execute() hands it to a state object that drives its send
 * lifecycle. setState swaps in a new state object for a state code. setAndUpdateState also
 * rewrites the stored copy, so the state is kept in the store as part of the serialized message.
 * saveObject Java-serializes the whole object into a new PersistableMessage, and it must run
 * before updateObject can find that record by transaction id; updateObject and deleteObject act
 * only on asynchronous messages. An optional UpdateMsgComponentsIntf fills in the resource path
 * and body later, and the flags it sets decide when the message can leave the init state.
 */
package com.torrarex.android.simplyreliable.message;

import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.db.PersistableMessage;
import com.torrarex.android.simplyreliable.db.SimplyReliableDbHelper;
import com.torrarex.android.simplyreliable.exception.BadResponseException;
import com.torrarex.android.simplyreliable.exception.CreateMultipartGetMsgFileException;
import com.torrarex.android.simplyreliable.exception.GetMessageResponseFileStorageException;
import com.torrarex.android.simplyreliable.exception.PersistableMessageReadFailedException;
import com.torrarex.android.simplyreliable.message.resthttp.PayLoadMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.android.simplyreliable.message.resthttp.exception.BadRequestException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.ForbiddenException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InternalServerErrorException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.MethodNotAllowedException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.ResourceNotFoundException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.UserUnauthorizedException;
import com.torrarex.android.simplyreliable.queues.OutboundQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class OutMessage extends Message {

	private static final long serialVersionUID = 1L;

	private static final String TAG = OutMessage.class.getSimpleName();

	public static final String PROP_CONTENT_TYPE = "Content-Type";

	public static final String PROP_CONTENT_LENGTH = "Content-Length";

	public static final String PROP_ACCEPT = "Accept";

	public static final String PROP_RANGE = "Range";

	public static final String PROP_ACCEPT_RANGES = "Accept-Ranges";

	public static final String MIME_TYPE_JSON = "application/json";

	public static final String MIME_TYPE_HTML = "text/html";

	public static final String PROP_LOCATION = "Location";

	/**
	 * Tag value for a message that is being sent to the server.
	 */
	public static final int TAG_BEING_SENT = 0;

	public static final int TAG_SUCCESS = 1;

	public static final int TAG_FAILURE = -1;

	private static final int INVALID_STATUS_CODE = -1;

	public static final String MSG_COMPONENT_RESOURCE = "resource";

	public static final String MSG_COMPONENT_BODY = "body";

	/**
	 * Null when built by the no-arg or callback-only constructor; checkStatus builds its error
	 * texts from it.
	 */
	private Resource resourcePath = null;

	@Deprecated
	private SimplyReliableMsgIntf callback = null;

	/**
	 * HTTP status of the last call, set through setStatusCode and read by checkStatus.
	 */
	protected int statusCode;

	/*
	 * This attribute indicates whether an out message is for async processing
	 * or not
	 */
	private boolean async = false;

	/**
	 * Every message starts in the init state; the state object is serialized with the message, so
	 * bytes read back by readObjectFromBytes keep the state they were written with.
	 */
	private OutMessageState state = new OutMessageInitState();

	/**
	 * Picks between the big-data and the normal outbound queue in addIntoAppropriateQueue and
	 * removeFromAppropriateQueue.
	 */
	private boolean bigData;

	/**
	 * When set, the resource and body flags start false and updateMsgComponents asks it for the
	 * missing parts.
	 */
	private UpdateMsgComponentsIntf updateMsgComponentsIntf;

	private BaseCallback baseCallback;

	/*
	 * This map contains the information regarding all the initialized components in the message
	 * A true value against a message component indicates that the component is initialized
	 */
	private HashMap<String, Boolean> msgComponentsInitializedMap = new HashMap<String, Boolean>();

	/*
	 * This attribute contains the string data receives from the REST call
	 */
	private String rawResponse;

	/*
	 * This attribute contains the content type of the response of the REST call. The data itself is
	 * in the variable rawResponse
	 */
	private String rawResponseContentType;

	private String locationRedirection;

	private String rootUrl;

	/**
	 * Free-text notes keyed by tag code such as TAG_BEING_SENT, TAG_SUCCESS or TAG_FAILURE; a
	 * second setTag with the same code replaces the first.
	 */
	private HashMap<Integer, String> tagsMap;


	/**
	 * Both components start as initialized, so a message without an UpdateMsgComponentsIntf can
	 * leave the init state at once; async stays false and resourcePath null here.
	 */
	public OutMessage() {
		msgComponentsInitializedMap.put(MSG_COMPONENT_RESOURCE, true);
		msgComponentsInitializedMap.put(MSG_COMPONENT_BODY, true);
		tagsMap = new HashMap<Integer, String>();
	}

	/**
	 * A constructor that takes a callback marks the message asynchronous, and that is what lets
	 * updateObject and deleteObject touch the data store.
	 */
	public OutMessage(Resource resourcePath, SimplyReliableMsgIntf callback) {
		this();
		this.resourcePath = resourcePath;
		this.callback = callback;
		async = true;
 	}

	public OutMessage(Resource resourcePath, BaseCallback baseCallback) {
		this();
		this.resourcePath = resourcePath;
		this.baseCallback = baseCallback;
		async = true;
 	}

	public OutMessage(Resource resourcePath, BaseCallback baseCallback, String rootUrl) {
		this();
		this.resourcePath = resourcePath;
		this.baseCallback = baseCallback;
		async = true;
		this.rootUrl = rootUrl;
 	}

	/**
	 * A synchronous message keeps async false, so updateObject and deleteObject return without
	 * touching the store.
	 */
	public OutMessage(Resource resourcePath) {
		this();
		this.resourcePath = resourcePath;
		this.callback = null; // No callback for a synchronous call
		async = false;
	}

	public OutMessage(Resource resourcePath, String rootUrl) {
		this();
		this.resourcePath = resourcePath;
		this.callback = null; // No callback for a synchronous call
		async = false;
		this.rootUrl = rootUrl;
	}

	/**
	 * Leaves resourcePath null until setResourcePath is called.
	 */
	public OutMessage(SimplyReliableMsgIntf callback) {
		this();
		this.callback = callback;
		async = true;
	}

	public UpdateMsgComponentsIntf getUpdateMsgComponentsIntf() {
		return updateMsgComponentsIntf;
	}

	public HashMap<String, Boolean> getMsgComponentsInitializedMap() {
		return msgComponentsInitializedMap;
	}

	public boolean isAsync() {
		return this.async;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public synchronized OutMessageState getState() {
		return state;
	}

	public synchronized Resource getResourcePath() {
		return resourcePath;
	}

	public synchronized void setResourcePath(Resource resourcePath) {
		this.resourcePath = resourcePath;
	}

	public boolean isBigData() {
		return bigData;
	}

	public void setBigData(boolean bigData) {
		this.bigData = bigData;
	}

	@Deprecated
	public SimplyReliableMsgIntf getCallback() {
		return callback;
	}

	public BaseCallback getBaseCallback() {
		return baseCallback;
	}

	public String getRawResponse(){
		return rawResponse;
	}

	public void setRawResponse(String rawResponse){
		this.rawResponse = rawResponse;
	}

	public String getRawResponseContentType(){
		return rawResponseContentType;
	}

	public void setRawResponseContentType(String rawResponseContentType){
		this.rawResponseContentType = rawResponseContentType;
	}

	public String getLocationRedirection() {
		return locationRedirection;
	}

	public void setLocationRedirection(String locationRedirection) {
		this.locationRedirection = locationRedirection;
	}

	public String getRootUrl() {
		return rootUrl;
	}

	/**
	 * A non-null interface marks both components uninitialized, so areAllMsgComponentsInitialized
	 * returns false until updateMsgComponents records the resource path; passing null leaves the
	 * flags as they were.
	 */
	public void setUpdateMsgComponentsIntf(
			UpdateMsgComponentsIntf updateMsgComponentsIntf) {
		this.updateMsgComponentsIntf = updateMsgComponentsIntf;
		if (updateMsgComponentsIntf != null) {
			msgComponentsInitializedMap.put(MSG_COMPONENT_RESOURCE, false);
			msgComponentsInitializedMap.put(MSG_COMPONENT_BODY, false);
		}
	}

	/**
	 * Relies on the key put by the constructor chain; removing it from the map returned by
	 * getMsgComponentsInitializedMap would make this unboxing throw.
	 */
	public boolean isResourcePathInitialized() {
		return msgComponentsInitializedMap.get(MSG_COMPONENT_RESOURCE);
	}

	/**
	 * Each call creates a fresh state object, and any code not matched below, including STATE_INIT
	 * or an unknown value, falls back to the init state. The change is only in memory;
	 * setAndUpdateState also persists it.
	 */
	public synchronized void setState(int stateCode) {
		// ready to be sent
		if (stateCode == STATE_READY_TO_BE_SENT) {
			this.state = new OutMessageReadyToBeSentState();
		}
		// scheduled for server
		else if (stateCode == STATE_SCHEDULED_FOR_SERVER) {
			this.state = new OutMessageScheduledForServerState();
		}
		// received by server
		else if (stateCode == STATE_RECEIVED_BY_SERVER) {
			this.state = new OutMessageReceivedByServerState();
		}
		// forced wait
		else if (stateCode == STATE_FORCED_WAIT) {
			this.state = new OutMessageForcedWaitState();
		}
		// destroyed
		else if (stateCode == STATE_DESTROYED) {
			this.state = new OutMessageDestroyedState();
		}
		// executed
		else if (stateCode == STATE_EXECUTED) {
			this.state = new OutMessageExecutedState();
		}

		else {
			this.state = new OutMessageInitState();
		}
	}

	/**
	 * A persistence failure, such as a missing stored record, is logged and swallowed, so the
	 * state in memory can differ from the stored copy. For a synchronous message updateObject
	 * returns at once, so only memory changes.
	 */
	public synchronized void setAndUpdateState(int stateCode) {
		this.setState(stateCode);
		try{
			this.updateObject();
		}catch (Exception e) {
			Log.e(TAG, "Error at the time of updating the state of the message "
					+ this + " in the data store tothe state " + stateCode);
			e.printStackTrace();
		}

	}

	/**
	 * OutMessageForcedWaitState acts on the result: true moves the message to executed, false
	 * keeps it in forced wait.
	 */
	public abstract boolean handleResponse() throws GetMessageResponseFileStorageException, BadResponseException, InvalidResponseCodeException;

	public abstract void executeServerCall(HttpURLConnection connection)
			throws IOException, CreateMultipartGetMsgFileException, GetMessageResponseFileStorageException;

	public abstract String getRequestMethod();

	/**
	 * Only swaps the state in memory; the stored record is removed separately by deleteObject, as
	 * OutMessageExecutedState does right after.
	 */
	@Override
	public void destroyMsg() {
		this.setState(STATE_DESTROYED);
	}

	/**
	 * Serializes the whole message, including its state object and maps, into a new
	 * PersistableMessage and stores it, returning the long that persist returns. Unlike
	 * updateObject it runs for synchronous messages too. Errors from serialization or persist
	 * propagate, and only failures while closing the streams are logged.
	 */
	public long saveObject() throws IOException {
		// Start: Serializing transient message object
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			byte[] byteArrayMsgObject;
			byteArrayMsgObject = bos.toByteArray();
			// End: Serializing transient message object

			PersistableMessage persistableMessage = new PersistableMessage();
			persistableMessage.setOutMessage(byteArrayMsgObject);

			return SimplyReliableDbHelper.getInstance(
					SimplyReliableInfra.getInstance().getAppContext()).persist(
							persistableMessage);

		} finally {
			try {
				if (oos != null)
					oos.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				Log.i(TAG,
						"IO Exception in closing object - byte stream. Exception message is "
								+ e);
			}
		}

	}

	/**
	 * Returns without touching the store for synchronous messages; for asynchronous ones it
	 * deletes the record by transaction id.
	 */
	public void deleteObject() {
		if (!this.isAsync())
			return;
		else {
			SimplyReliableDbHelper.getInstance(
					SimplyReliableInfra.getInstance().getAppContext()).delete(
							this.getTransactionId());
		}
	}

	/**
	 * Rewrites the stored record of an asynchronous message with a fresh serialization of this
	 * object, and a synchronous message returns at once. The record must already exist, normally
	 * from saveObject; if it does not, PersistableMessageReadFailedException is thrown after the
	 * bytes are built.
	 */
	public void updateObject() throws IOException,
	PersistableMessageReadFailedException {
		if (!this.isAsync())
			return;

		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(this);

			SimplyReliableDbHelper simplyReliableDbHelper = SimplyReliableDbHelper
					.getInstance(SimplyReliableInfra.getInstance()
							.getAppContext());
			byte[] byteArrayMsgObject = byteArrayOutputStream.toByteArray();

			PersistableMessage persistableMessage = simplyReliableDbHelper
					.findByTransactionId(this.getTransactionId(), true);
			if (persistableMessage != null) {

				persistableMessage.setOutMessage(byteArrayMsgObject);
				persistableMessage.setTransientOutMessage(this);
				simplyReliableDbHelper.update(persistableMessage);
			} else {
				throw new PersistableMessageReadFailedException(
						"PersistableMessage with transaction id "
								+ this.getTransactionId()
								+ " not found in the data store");
			}

		} finally {
			try {
				if (objectOutputStream != null)
					objectOutputStream.close();
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
			} catch (IOException e) {
				Log.i(TAG,
						"IO Exception in closing object - byte stream. Exception message is "
								+ e);
				e.printStackTrace();

			}
		}

	}

	/**
	 * Reverses the serialization in saveObject and updateObject and returns whatever object the
	 * bytes hold, which callers must cast. Corrupt bytes, other I/O errors and unknown classes all
	 * become a PersistableMessageReadFailedException with the same message text.
	 */
	public static Object readObjectFromBytes(byte[] byteArray) throws PersistableMessageReadFailedException{
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
		ObjectInputStream objectIn = null;
		try{
			objectIn = new ObjectInputStream(byteArrayInputStream);
			return objectIn.readObject();
		}catch(StreamCorruptedException e){
			throw new PersistableMessageReadFailedException("Error in reading the OutMessage object from the byte stream.");
		}catch (IOException e) {
			throw new PersistableMessageReadFailedException("Error in reading the OutMessage object from the byte stream.");
		} catch (ClassNotFoundException e) {
			throw new PersistableMessageReadFailedException("Error in reading the OutMessage object from the byte stream.");
		}finally {
			try {
				if (objectIn != null)
					objectIn.close();
				if (byteArrayInputStream != null)
					byteArrayInputStream.close();
			} catch (IOException e) {
				Log.i(TAG, "IO Exception in closing object - byte stream. Exception message is " + e);
			}
		}
	}

	/**
	 * Asks the interface for each uninitialized component and records the outcome. A null map
	 * leaves the flag unchanged, an empty map marks the component initialized, and a non-empty map
	 * marks it uninitialized and is collected under the component name. For example, if
	 * updateResourcePath returns {x=...}, the resource flag stays false and processMissingObjects
	 * receives {resource={x=...}}. processMissingObjects is called whenever the interface is set,
	 * even when nothing is missing.
	 */
	public synchronized void updateMsgComponents() {
		UpdateMsgComponentsIntf updateMsgComponentsIntf = this.getUpdateMsgComponentsIntf();
		if (updateMsgComponentsIntf != null) {
			Map<String, Map<String, Object>> missingComponentDataMap = new HashMap<String, Map<String, Object>>();
			if (!this.isResourcePathInitialized()) {
				Map<String, Object> missingObjectMap = updateMsgComponentsIntf.updateResourcePath(this);
				if (missingObjectMap != null) {
					this.updateMsgComponentsInitializedMap(MSG_COMPONENT_RESOURCE, missingObjectMap.isEmpty());
					if (!missingObjectMap.isEmpty())
						missingComponentDataMap.put(MSG_COMPONENT_RESOURCE, missingObjectMap);
				}

			}
			// The message body is only updated for payload messages whose body is not yet initialized
			if((this instanceof PayLoadMessage) && !((PayLoadMessage)this).isMessageBodyInitialized()){
				Map<String, Object> missingObjectMap = updateMsgComponentsIntf.updateSerializableMsgBody(this);
				if(missingObjectMap != null){
					this.updateMsgComponentsInitializedMap(MSG_COMPONENT_BODY, missingObjectMap.isEmpty());
					if(!missingObjectMap.isEmpty()){
						missingComponentDataMap.put(MSG_COMPONENT_BODY, missingObjectMap);
					}

				}
			}

			updateMsgComponentsIntf.processMissingObjects(missingComponentDataMap);
		}

	}

	/**
	 * Only the resource path flag counts, so a body still marked uninitialized does not hold the
	 * message in the init state.
	 */
	public synchronized boolean areAllMsgComponentsInitialized() {
		return this.isResourcePathInitialized();
	}

	/**
	 * Each flag change rewrites the stored record; I/O and missing-record errors are only printed,
	 * and the flag change stays in memory either way.
	 */
	public synchronized void updateMsgComponentsInitializedMap(String msgComponent, boolean value) {
		this.msgComponentsInitializedMap.put(msgComponent, value);
		try {
			this.updateObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PersistableMessageReadFailedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * bigData must keep the same value between adding and removing, because removal picks the
	 * queue the same way.
	 */
	public void addIntoAppropriateQueue(OutboundQueue outboundQueue,
			OutboundQueue outboundBigDataQueue) {
		if(this.isBigData())
			outboundBigDataQueue.addMsg(this);
		else
			outboundQueue.addMsg(this);
	}

	public void removeFromAppropriateQueue(OutboundQueue outboundQueue,
			OutboundQueue outboundBigDataQueue) {
		if(this.isBigData())
			outboundBigDataQueue.removeMsg(this);
		else
			outboundQueue.removeMsg(this);
	}

	/**
	 * Hands the call to the current state object. Init and ready-to-be-sent call setState and then
	 * execute again, so one call can walk through several states.
	 */
	public void execute() {
		this.state.execute(this);
	}

	/**
	 * Maps the status code to an exception: -1 gives InvalidResponseCodeException, and 500, 400,
	 * 401, 403, 404 and 405 each throw their own exception. Any other code, such as 200 or 302,
	 * returns normally; for example, 403 throws ForbiddenException naming resourcePath.
	 */
	public void checkStatus() throws ResourceNotFoundException,
	InternalServerErrorException,
	BadRequestException, UserUnauthorizedException, ForbiddenException,
	InvalidResponseCodeException {
		if(this.statusCode == INVALID_STATUS_CODE){
			throw new InvalidResponseCodeException("The response code returned by the server is invalid. Please check with the server response for this call", INVALID_STATUS_CODE);
		}
		else if (this.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			throw new InternalServerErrorException(
			"There was an error at the server side that prevented the request from being fulfilled");
		} else if (this.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			throw new BadRequestException(
			"Malformed syntax or bad data was sent to the server for url " + resourcePath.toString() + ".");
		} else if (this.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new UserUnauthorizedException("The call to the url "
					+ resourcePath.toString() + " requires user authentication. Are you authenticated?");
		} else if (this.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
			throw new ForbiddenException("The credentials used to call the url "
					+ resourcePath.toString() + ", failed!. Please check the credentials.");
		} else if (this.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new ResourceNotFoundException(
					"The resource identified  by the url " + resourcePath.toString() + ", was not found");
		} else if (this.statusCode == HttpURLConnection.HTTP_BAD_METHOD) {
			throw new MethodNotAllowedException("The method used for the url " + resourcePath.toString() + " is not right");
		}
	}

	@Override
	public String toString() {
		return "OutMessage destined for path " + resourcePath;
	}


	public void setTag(int tagCode, String tagMessage) {
		this.tagsMap.put(tagCode, tagMessage);
	}

	public String getTag(int tagCode) {
		return this.tagsMap.get(tagCode);
	}

	/**
	 * Marks only the first dependency whose transaction id equals the given message's and persists
	 * that change; if none matches, nothing is written. A persistence failure is logged and the
	 * flag stays set in memory.
	 */
	public void markAndUpdateDependencyFulfilled(Message msg) {
		List<MessageDependency> messageDependencyList = this.getDependsOnMessageList();
		for (MessageDependency messageDependency : messageDependencyList) {
			if (messageDependency.getTransactionId() == msg.getTransactionId()) {
				messageDependency.setDependencyFulfilled(true);
				try {
					this.updateObject();
				} catch (Exception e) {
					Log.e(TAG, "Error in updating the out message object " + this);
				}
				break;
			}
		}
	}

}
