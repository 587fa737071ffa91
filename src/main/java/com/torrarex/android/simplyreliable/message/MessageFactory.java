/*
 * Builds the REST messages (get, multipart get, post, put, delete) and keeps each one in a single
 * process-wide pool that other code queries by transaction id or callback class. Each create
 * method constructs one message from its arguments, appends it to the pool and returns it;
 * addToFactory adds a message obtained elsewhere, unless an equal one is already there. No method
 * here removes from the pool, so executed messages remain, and the callback queries filter them
 * out by state. Pool access holds the factory lock, except size, which relies on the Vector's own
 * locking.
 */
package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.message.resthttp.DeleteMessage;
import com.torrarex.android.simplyreliable.message.resthttp.GetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.MultiPartGetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PostMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.QueryParams;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class MessageFactory {

	protected static final String TAG = MessageFactory.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance, then shared by all callers.
	 */
	private static MessageFactory messageFactory;
	

	/**
	 * A Vector, so single calls such as size() lock on their own; the loops below also hold the
	 * factory lock, as every add made through this class does.
	 */
	private List<OutMessage> messagePool = new Vector<OutMessage> ();
	
	private MessageFactory(){}
	
	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public synchronized static MessageFactory getInstance(){
		if (messageFactory == null){
			messageFactory = new MessageFactory();
		}
		return messageFactory;
	}

	/**
	 * Deprecated overload taking the older SimplyReliableMsgIntf callback; the next overload
	 * builds a GetMessage from the same arguments with a GetMessageCallback.
	 */
	@Deprecated
	public OutMessage createGetOutMessage(Resource resource, Type responseJSONPojoType, SimplyReliableMsgIntf callback) {
		OutMessage outMessage = new GetMessage(resource, responseJSONPojoType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createGetOutMessage(Resource resource, Type responseJSONPojoType, GetMessageCallback callback) {
		OutMessage outMessage = new GetMessage(resource, responseJSONPojoType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}

	/**
	 * Like the overload above, with QueryParams forwarded to GetMessage as well.
	 */
	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams, Type responseJSONPojoType, GetMessageCallback callback) {
		OutMessage outMessage = new GetMessage(resource, queryParams, responseJSONPojoType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}

	/**
	 * Streaming overloads take no response type; the callback's type alone picks the GetMessage
	 * constructor.
	 */
	public OutMessage createGetOutMessage(Resource resource, StreamingResponseCallback callback){
		OutMessage outMessage = new GetMessage(resource, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams, StreamingResponseCallback callback){
		OutMessage outMessage = new GetMessage(resource, queryParams, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createGetOutMessage(Resource resource, Type responseJSONPojoType) {
		OutMessage outMessage = new GetMessage(resource, responseJSONPojoType);
		saveAndAddToPool(outMessage);
		return outMessage;
	}

	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams, Type responseType) {
		OutMessage outMessage = new GetMessage(resource, queryParams, responseType);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createGetOutMessage(Resource resource) {
		OutMessage outMessage = new GetMessage(resource);
		saveAndAddToPool(outMessage);
		return outMessage;
	}

	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams) {
		OutMessage outMessage = new GetMessage(resource, queryParams);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	/**
	 * Every multipart overload takes onDiskFilename; this one accepts the older
	 * SimplyReliableMsgIntf callback.
	 */
	public OutMessage createMultiPartGetOutMessage(Resource resource, SimplyReliableMsgIntf callback, String onDiskFilename) {
		OutMessage outMessage = new MultiPartGetMessage(resource, callback, onDiskFilename);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createMultiPartGetOutMessage(Resource resource, MultiPartGetMessageCallback callback, String onDiskFilename) {
		OutMessage outMessage = new MultiPartGetMessage(resource, callback, onDiskFilename);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	/**
	 * The rootUrl overloads forward an extra root URL to MultiPartGetMessage.
	 */
	public OutMessage createMultiPartGetOutMessage(Resource resource, MultiPartGetMessageCallback callback, String onDiskFilename, String rootUrl) {
		OutMessage outMessage = new MultiPartGetMessage(resource, callback, onDiskFilename, rootUrl);
		saveAndAddToPool(outMessage);
		return outMessage;
	}

	public OutMessage createMultiPartGetOutMessage(Resource resource, String onDiskFilename) {
		OutMessage outMessage = new MultiPartGetMessage(resource, onDiskFilename);
		saveAndAddToPool(outMessage);
		return outMessage;
	}

	public OutMessage createMultiPartGetOutMessage(Resource resource, String onDiskFilename, String rootUrl) {
		OutMessage outMessage = new MultiPartGetMessage(resource, onDiskFilename, rootUrl);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	/**
	 * Post and put overloads take a Serializable request body and a response type; the callback's
	 * type selects the constructor, and the last overload in each group takes none.
	 */
	public OutMessage createPostOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType, SimplyReliableMsgIntf callback){
		OutMessage outMessage = new PostMessage(resource, JSONPojoReq, JSONPojoResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPostOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType, PostMessageCallback callback){
		OutMessage outMessage = new PostMessage(resource, JSONPojoReq, JSONPojoResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPostOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType, StreamingResponseCallback callback){
		OutMessage outMessage = new PostMessage(resource, JSONPojoReq, JSONPojoResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	/**
	 * Only post and put offer a RedirectionCallback variant.
	 */
	public OutMessage createPostOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPOJOResponseType, RedirectionCallback callback) {
		OutMessage outMessage = new PostMessage(resource, JSONPojoReq, JSONPOJOResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPostOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType){
		OutMessage outMessage = new PostMessage(resource, JSONPojoReq, JSONPojoResponseType);
		saveAndAddToPool(outMessage);
		return outMessage;
	}	

	public OutMessage createPutOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType, SimplyReliableMsgIntf callback){
		OutMessage outMessage = new PutMessage(resource, JSONPojoReq, JSONPojoResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPutOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType, PutMessageCallback callback){
		OutMessage outMessage = new PutMessage(resource, JSONPojoReq, JSONPojoResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPutOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPOJOResponseType, RedirectionCallback callback) {
		OutMessage outMessage = new PutMessage(resource, JSONPojoReq, JSONPOJOResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPutOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType, StreamingResponseCallback callback){
		OutMessage outMessage = new PutMessage(resource, JSONPojoReq, JSONPojoResponseType, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createPutOutMessage(Resource resource, Serializable JSONPojoReq, Type JSONPojoResponseType){
		OutMessage outMessage = new PutMessage(resource, JSONPojoReq, JSONPojoResponseType);
		saveAndAddToPool(outMessage);
		return outMessage;
	}	
	
	/**
	 * Delete overloads take no body and no response type.
	 */
	public OutMessage createDeleteOutMessage(Resource resource, SimplyReliableMsgIntf callback){
		OutMessage outMessage = new DeleteMessage(resource, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createDeleteOutMessage(Resource resource, DeleteMessageCallback callback){
		OutMessage outMessage = new DeleteMessage(resource, callback);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	public OutMessage createDeleteOutMessage(Resource resource){
		OutMessage outMessage = new DeleteMessage(resource);
		saveAndAddToPool(outMessage);
		return outMessage;
	}
	
	
	/**
	 * Linear scan returning the first pooled message with this id, or null; executed messages are
	 * still found, and MessageDependency reads their state.
	 */
	public synchronized OutMessage peekMessageByTransactionId(long transactionId) {
		for(OutMessage message:messagePool)
			if(message.getTransactionId() == transactionId)
				return message;
		
		return null;
	}	

	/**
	 * Not synchronized on the factory; Vector.size() takes the Vector's own lock.
	 */
	public int size() {
		return messagePool.size();
	}

	/**
	 * contains uses Message.equals, so a pooled message of the same class and transaction id
	 * blocks the add.
	 */
	public synchronized void addToFactory(OutMessage outMessage) {
		if (messagePool.contains(outMessage))
			return;
		messagePool.add(outMessage);
	}
	
	/**
	 * Appends without the duplicate check that addToFactory makes.
	 */
	private synchronized void saveAndAddToPool(OutMessage outMessage) {
		messagePool.add(outMessage);
	}



	/** Returns the pooled messages not yet executed whose callback is of the given
	 * class, leaving out messageToExclude, newest first.
	 */
	public synchronized List<OutMessage> getFactoryMessagesByCallbackTypeExcept(Class callbackClass, OutMessage messageToExclude) {
		List<OutMessage> list = new ArrayList<OutMessage>();
		for (OutMessage message : messagePool) {
			// Skips finished messages, for example EXECUTED (6) and DESTROYED (7).
			if (message.getState().getCurrentState() >= Message.STATE_EXECUTED)
				continue;
			// Exclusion is by reference, not by equals.
			if (message == messageToExclude)
				continue;
			// The SimplyReliableMsgIntf callback takes precedence; the BaseCallback is checked
			// only when it is null.
			SimplyReliableMsgIntf callback = message.getCallback();
			if (callback != null) {
				// Exact class match, so instances of a subclass of callbackClass are left out.
				if (callback.getClass() == callbackClass)
					list.add(message);
			} else {
				BaseCallback baseCallback = message.getBaseCallback();
				if(baseCallback != null)
					if (baseCallback.getClass() == callbackClass)
						list.add(message);
			}
		}
		if (!list.isEmpty())
			Collections.sort(list, new Comparator<OutMessage>() {
				public int compare(OutMessage o1, OutMessage o2) {
					return Long.compare(o2.getTimestamp(), o1.getTimestamp());
				};
			});
		return list;
	}

	/** Returns the pooled messages not yet executed whose callback is of the given
	 * class, newest first.
	 */
	public synchronized List<OutMessage> getFactoryMessagesByCallbackType(Class callbackClass) {
		// Same filter and ordering as getFactoryMessagesByCallbackTypeExcept, with no message
		// excluded.
		List<OutMessage> list = new ArrayList<OutMessage>();
		for (OutMessage message : messagePool) {
			if (message.getState().getCurrentState() >= Message.STATE_EXECUTED)
				continue;
			SimplyReliableMsgIntf callback = message.getCallback();
			if (callback != null) {
				if (callback.getClass() == callbackClass)
					list.add(message);
			} else {
				BaseCallback baseCallback = message.getBaseCallback();
				if(baseCallback != null)
					if (baseCallback.getClass() == callbackClass)
						list.add(message);
			}
		}
		if (!list.isEmpty())
			Collections.sort(list, new Comparator<OutMessage>() {
				public int compare(OutMessage o1, OutMessage o2) {
					return Long.compare(o2.getTimestamp(), o1.getTimestamp());
				};
			});
		return list;
	}
	
}
