/*
 * Android front end for a messaging framework, run as one process-wide instance. init builds it
 * once: it fetches the shared MsgQueue and InternalMsgQueue, reads current connectivity, and
 * starts two consumer threads. One thread drains MsgQueue; the other runs the runnable that owns
 * the root URL, headers, state and outbound queues. sendMessage saves async messages, puts them on
 * MsgQueue and wakes a waiting consumer. Per-message callbacks live in two maps and event
 * observers in a list that the publish methods notify in turn. The create methods only delegate to
 * MessageFactory, and getInstance throws until init has run.
 */
package com.torrarex.android.simplyreliable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torrarex.android.simplyreliable.db.SimplyReliableDbHelper;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.DeleteMessageCallback;
import com.torrarex.android.simplyreliable.message.GetMessageCallback;
import com.torrarex.android.simplyreliable.message.InternalMessage;
import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.message.MessageFactory;
import com.torrarex.android.simplyreliable.message.MultiPartGetMessageCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.PostMessageCallback;
import com.torrarex.android.simplyreliable.message.PutMessageCallback;
import com.torrarex.android.simplyreliable.message.RedirectionCallback;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;
import com.torrarex.android.simplyreliable.message.StreamingResponseCallback;
import com.torrarex.android.simplyreliable.message.resthttp.QueryParams;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.android.simplyreliable.queues.InternalMsgQueue;
import com.torrarex.android.simplyreliable.queues.MsgQueue;
import com.torrarex.android.simplyreliable.queues.OutboundQueue;
import com.torrarex.android.simplyreliable.runnables.InternalMsgQueueConsumerRunnable;
import com.torrarex.android.simplyreliable.runnables.MsgQueueConsumerRunnable;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SimplyReliableInfra {
	private static final String TAG = SimplyReliableInfra.class.getSimpleName();

	/**
	 * Set once by init and never reset here, so any later init call returns this same instance and
	 * ignores its new arguments.
	 */
	private static SimplyReliableInfra simplyReliableInfra;

	/**
	 * Fetched from the queue class's own getInstance, so it is the same object the consumer
	 * threads and sendMessage use.
	 */
	private MsgQueue msgQueue;
	private InternalMsgQueue internalMsgQueue;

	/**
	 * Holds the root URL, custom headers, connection state and outbound queues; the getters and
	 * setters here only forward to it.
	 */
	private InternalMsgQueueConsumerRunnable internalMsgQueueConsumerRunnable;

	/**
	 * Thread.NORM_PRIORITY is 5, so this consumer runs at 3, one step below the MsgQueue consumer.
	 */
	private static final int INTERNAL_MSG_QUEUE_CONSUMER_PRIORITY = Thread.NORM_PRIORITY - 2;

	/**
	 * Evaluates to 4, which is still below the default priority of ordinary threads.
	 */
	private static final int MSG_QUEUE_CONSUMER_PRIORITY = Thread.NORM_PRIORITY - 1;

	/**
	 * The application context is kept instead of the caller's context, so an Activity passed to
	 * init is not held for the singleton's lifetime.
	 */
	private Context mAppContext;

	/**
	 * Keyed by HashMap equality, so two messages that are equal by equals and hashCode share one
	 * entry.
	 */
	@Deprecated
	private HashMap<Message, SimplyReliableMsgIntf> activityObservers;
	/**
	 * Holds one callback per message; attaching again for the same message replaces the earlier
	 * callback.
	 */
	private HashMap<Message, BaseCallback> messageObservers;

	/**
	 * ArrayList allows duplicates, so an observer attached twice gets every event twice, and one
	 * detach removes only one copy.
	 */
	private List<SimplyReliableInfraIntf> simplyReliableEventsObservers;

	/**
	 * 32 * 1024 = 32768 bytes; this class does not use it itself.
	 */
	public final static int READ_BUFFER_SIZE = 32 * 1024;

	/**
	 * The message getInstance throws when init has not yet created the instance.
	 */
	private static final String INIT_ERROR = "Error in getting the instance. Was init() called before this?";

	/**
	 * Only init calls this. Fields are set and the internal runnable is built before any thread
	 * starts, so the getters that forward to that runnable work as soon as init returns.
	 */
	private SimplyReliableInfra(String rootUrl, HashMap<String, String> customHeaders, Context context) {

		msgQueue = MsgQueue.getInstance();

		internalMsgQueue = InternalMsgQueue.getInstance();

		activityObservers = new HashMap<>();

		messageObservers = new HashMap<>();

		simplyReliableEventsObservers = new ArrayList<>();

		mAppContext = context.getApplicationContext();

		// Decide if we are online or offline. Without an active network we
		// treat ourselves as disconnected.
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode. The flag therefore starts as true and stays so in that case.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		boolean isDisconnected = true;
		if (activeNetwork != null) {
			// With a network present but not yet connected, such as one still associating, the
			// framework also starts as disconnected.
			isDisconnected = !activeNetwork.isConnected();
		}

		// Receives the initial connectivity flag together with the root URL, headers and
		// application context given to init.
		internalMsgQueueConsumerRunnable = new InternalMsgQueueConsumerRunnable(isDisconnected, rootUrl, customHeaders,
				mAppContext);

		// Given both queues; this is the only place the two queues are passed to the same
		// consumer.
		MsgQueueConsumerRunnable msgQueueConsumerRunnable = new MsgQueueConsumerRunnable(msgQueue, internalMsgQueue);

		Log.i(TAG, "About to start the MsgQueueConsumerThread...");
		// The threads are named so they can be told apart in thread dumps. This class starts them
		// but never stops or joins them.
		Thread msgQueueConsumerThread = new Thread(msgQueueConsumerRunnable, "MsgQueue Consumer Thread");
		msgQueueConsumerThread.setPriority(MSG_QUEUE_CONSUMER_PRIORITY);
		msgQueueConsumerThread.start();

		Log.i(TAG, "About to start the InternalMsgQueueConsumerThread...");
		Thread internalMsgQueueConsumerThread = new Thread(internalMsgQueueConsumerRunnable,
				"Internal Message queue Consumer Thread");
		// Priority is set before start, so the thread runs at the lower priority from its first
		// instruction.
		internalMsgQueueConsumerThread.setPriority(INTERNAL_MSG_QUEUE_CONSUMER_PRIORITY);
		internalMsgQueueConsumerThread.start();

	}


	/**
	 * Returns the application context captured at construction, not the context passed to init.
	 */
	public Context getAppContext(){
		return mAppContext;
	}



	/**
	 * The value lives in the internal runnable, so this reflects any later setRootUrl call.
	 */
	public String getRootUrl() {
		return internalMsgQueueConsumerRunnable.getRootUrl();
	}


	/**
	 * Changes the root URL the internal consumer uses from now on; the value passed to init is
	 * replaced.
	 */
	public void setRootUrl(String rootUrl) {
			internalMsgQueueConsumerRunnable.setRootUrl(rootUrl);
	}

	/**
	 *
	 * @param customHeaders
	 *            A set of custom http headers handed to the framework for its http requests.
	 * @param context
	 *            Any context; the framework keeps only its application context.
	 */
	public static synchronized SimplyReliableInfra init(String rootUrl, HashMap<String, String> customHeaders, Context context) {
		// Checked on every call, even after the instance exists, so a null context always fails
		// here with a clear message.
		if (context == null) {
			throw new NullPointerException("The context object passed cannot be null");
		}
		// The class-level lock on init ensures two concurrent first calls build only one instance
		// and start only one pair of threads.
		if (simplyReliableInfra == null) {
			simplyReliableInfra = new SimplyReliableInfra(rootUrl, customHeaders, context);
		}
		return simplyReliableInfra;
	}

	/**
	 * Not synchronized; it only reads the field. It throws IllegalStateException with INIT_ERROR
	 * until init has returned once.
	 */
	public static SimplyReliableInfra getInstance() {
		if (simplyReliableInfra == null) {
			throw new IllegalStateException(INIT_ERROR);
		}
		return simplyReliableInfra;
	}

	/**
	 * Differs from addInternalMessageAcquiringLock only in which InternalMsgQueue add method it
	 * calls.
	 */
	public void addInternalMessage(InternalMessage msg) {
		internalMsgQueue.addMsgWithoutLock(msg);
	}

	/**
	 * markProcessingComplete and messageComponentInitialized both queue their internal messages
	 * through this variant.
	 */
	public void addInternalMessageAcquiringLock(InternalMessage msg) {
		internalMsgQueue.addMsgAcquiringLock(msg);
	}

	public void setCustomHttpHeaders(HashMap<String, String> customHeaders) {
		// Replaces the headers held by the internal runnable, which overrides the map given to
		// init.
		internalMsgQueueConsumerRunnable.setCustomHeaders(customHeaders);;
	}

	public HashMap<String, String> getCustomHeaders() {
		return internalMsgQueueConsumerRunnable.getCustomHeaders();
	}

	/**
	 * For an async message, the id returned by saveObject becomes its transaction id. A sync
	 * message is queued without being saved.
	 */
	public void sendMessage(OutMessage message) {
		if (message.isAsync()) {
			try {
				// If saving throws IOException, the error is only logged. The message is still
				// queued, with no transaction id set from this call.
				message.setTransactionId(message.saveObject());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.e(TAG, "IO Exception in writing the object to the stream. Exception message is " + ioe);
			}
		}
		// notify must be called while holding msgQueue's monitor, or Java throws
		// IllegalMonitorStateException. It wakes one thread waiting on msgQueue.
		synchronized (msgQueue) {
			msgQueue.add(message);
			msgQueue.notify();
		}
	}

	/**
	 * @param message
	 * @param messageObserver
	 * @deprecated use {@link #attach(Message, BaseCallback)} instead
	 */
	@Deprecated
	public void attach(Message message, SimplyReliableMsgIntf messageObserver) {
		// Guarded by the map's own monitor, the same lock used by detach and
		// getActivityObserverByMessage.
		synchronized (activityObservers) {
			activityObservers.put(message, messageObserver);
		}
	}

	/**
	 * @param message
	 * @param messageObserver
	 *            must be a valid callback for the message, otherwise an
	 *            IllegalArgumentException is thrown
	 */
	public void attach(Message message, BaseCallback messageObserver) {
		// Checked before storing, so a mismatched callback never enters the map and any existing
		// entry stays unchanged.
		if (!message.isValidCallback(messageObserver)) {
			throw new IllegalArgumentException("The message and the corresponding callback do not match");
		}

		synchronized (messageObservers) {
			messageObservers.put(message, messageObserver);
		}
	}

	/**
	 * Clears the message from both maps, so it undoes either attach overload. Detaching a message
	 * that was never attached has no effect.
	 */
	public void detach(Message message) {
		synchronized (activityObservers) {
			activityObservers.remove(message);
		}

		synchronized (messageObservers) {
			messageObservers.remove(message);
		}
	}

	/**
	 * Attach to the SimplyReliableFramework for some processing at some specific events
	 * @param simplyReliableEventsObserver
	 */
	public synchronized void attach(SimplyReliableInfraIntf simplyReliableEventsObserver) {
		// initFromAttach runs while both the instance lock and the list lock are held. No publish
		// call can reach the new observer until that init returns.
		synchronized (simplyReliableEventsObservers) {
			simplyReliableEventsObservers.add(simplyReliableEventsObserver);
			simplyReliableEventsObserver.initFromAttach(this);
		}
	}

	public void detach(SimplyReliableInfraIntf simplyReliableEventsObserver) {
		synchronized (simplyReliableEventsObservers) {
			// Takes only the list lock. It removes the first entry equal to the argument, or
			// nothing if none matches.
			simplyReliableEventsObservers.remove(simplyReliableEventsObserver);
		}
	}

	/**
	 * @deprecated Obtaining the observers is no longer recommended.
	 */
	@Deprecated
	public Collection<SimplyReliableMsgIntf> getActivityObservers() {
		// HashMap.values() returns a view backed by the map, so later attach and detach calls show
		// through the returned collection.
		return activityObservers.values();
	}

	public Collection<BaseCallback> getMessageObservers() {
		// Also a live view of the map, read without taking the messageObservers lock.
		return messageObservers.values();
	}

	public OutboundQueue getOutboundQueue() {
		// Both outbound queues are owned by the internal runnable; this one and the big-data one
		// are obtained separately.
		return internalMsgQueueConsumerRunnable.getOutboundQueue();
	}

	public OutboundQueue getBigdataOutboundQueue() {
		return internalMsgQueueConsumerRunnable.getBigDataOutboundQueue();
	}

	/**
	 * @deprecated This method should not be publicly exposed
	 * @param message
	 */
	@Deprecated
	public SimplyReliableMsgIntf getActivityObserverByMessage(Message message) {
		synchronized (activityObservers) {
			// Returns null when no observer was attached for the message or it has been detached.
			return activityObservers.get(message);
		}
	}

	public BaseCallback getObserverByMessage(Message message) {
		synchronized (messageObservers) {
			// Returns null when no callback is registered. Lookup uses Message equality, as attach
			// does.
			return messageObservers.get(message);
		}
	}

	/**
	 * @deprecated use the overload taking a {@link GetMessageCallback} instead.
	 */
	@Deprecated
	public OutMessage createGetOutMessage(Resource resource, Type type, SimplyReliableMsgIntf requestingActivity) {
		// Like every create method in this class, this only forwards to the MessageFactory
		// singleton, so all construction logic lives there.
		return MessageFactory.getInstance().createGetOutMessage(resource, type, requestingActivity);
	}

	public OutMessage createGetOutMessage(Resource resource, Type type, GetMessageCallback callback) {
		return MessageFactory.getInstance().createGetOutMessage(resource, type, callback);
	}

	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams, Type type,
			GetMessageCallback callback) {
		return MessageFactory.getInstance().createGetOutMessage(resource, queryParams, type, callback);
	}

	/**
	 * The overload is chosen by the compile-time type of the last argument, so a bare null there
	 * does not compile; cast it to the intended type.
	 */
	public OutMessage createGetOutMessage(Resource resource, StreamingResponseCallback callback) {
		return MessageFactory.getInstance().createGetOutMessage(resource, callback);
	}

	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams, StreamingResponseCallback callback) {
		return MessageFactory.getInstance().createGetOutMessage(resource, queryParams, callback);
	}

	/**
	 * @deprecated use the overload taking a {@link MultiPartGetMessageCallback} instead.
	 */
	@Deprecated
	public OutMessage createMultiPartGetOutMessage(Resource resource, SimplyReliableMsgIntf requestingActivity,
			String fullFilePath) {
		return MessageFactory.getInstance().createMultiPartGetOutMessage(resource, requestingActivity, fullFilePath);
	}

	public OutMessage createMultiPartGetOutMessage(Resource resource, MultiPartGetMessageCallback callback,
			String fullFilePath) {
		// The file path is passed through unchanged; this class never opens or checks it.
		return MessageFactory.getInstance().createMultiPartGetOutMessage(resource, callback, fullFilePath);

	}

	public OutMessage createMultiPartGetOutMessage(Resource resource, MultiPartGetMessageCallback callback,
			String fullFilePath, String rootUrl) {
		// Passes a root URL with the message, unlike the overload above, and leaves the
		// framework-wide root URL untouched.
		return MessageFactory.getInstance().createMultiPartGetOutMessage(resource, callback, fullFilePath, rootUrl);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createGetOutMessage(Resource resource, Type type) {
		return MessageFactory.getInstance().createGetOutMessage(resource, type);
	}


	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams, Type type) {
		return MessageFactory.getInstance().createGetOutMessage(resource, queryParams, type);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createGetOutMessage(Resource resource) {
		return MessageFactory.getInstance().createGetOutMessage(resource);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createGetOutMessage(Resource resource, QueryParams queryParams) {
		return MessageFactory.getInstance().createGetOutMessage(resource, queryParams);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createMultiPartGetOutMessage(Resource resource, String fullFilePath) {
		return MessageFactory.getInstance().createMultiPartGetOutMessage(resource, fullFilePath);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createMultiPartGetOutMessage(Resource resource, String fullFilePath, String rootUrl) {
		return MessageFactory.getInstance().createMultiPartGetOutMessage(resource, fullFilePath, rootUrl);
	}

	/**
	 * @deprecated use the overload taking a {@link PostMessageCallback} instead.
	 */
	@Deprecated
	public OutMessage createPostOutMessage(Resource resource, Serializable serializable, Type type,
			SimplyReliableMsgIntf requestingActivity) {
		return MessageFactory.getInstance().createPostOutMessage(resource, serializable, type, requestingActivity);
	}

	public OutMessage createPostOutMessage(Resource resource, Serializable serializable, Type type,
								   PostMessageCallback callback){
		return MessageFactory.getInstance().createPostOutMessage(resource,serializable,type,callback);
	}

	public OutMessage createPostOutMessage(Resource resource, Serializable serializable, Type type,
										   RedirectionCallback callback){
		// Differs from the PostMessageCallback overload only in the callback's static type, which
		// selects the MessageFactory overload.
		return MessageFactory.getInstance().createPostOutMessage(resource,serializable,type,callback);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createPostOutMessage(Resource resource, Serializable serializable, Type type) {
		return MessageFactory.getInstance().createPostOutMessage(resource, serializable, type);
	}

	/**
	 * @deprecated use the overload taking a {@link PutMessageCallback} instead.
	 */
	@Deprecated
	public OutMessage createPutOutMessage(Resource resource, Serializable serializable, Type type,
			SimplyReliableMsgIntf requestingActivity) {
		return MessageFactory.getInstance().createPutOutMessage(resource, serializable, type, requestingActivity);
	}

	public OutMessage createPutOutMessage(Resource resource, Serializable serializable, Type type,
										   PutMessageCallback callback){
		return MessageFactory.getInstance().createPutOutMessage(resource,serializable,type,callback);
	}

	public OutMessage createPutOutMessage(Resource resource, Serializable serializable, Type type,
										   RedirectionCallback callback){
		// Like the POST variant, the RedirectionCallback type alone picks this overload.
		return MessageFactory.getInstance().createPutOutMessage(resource,serializable,type,callback);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createPutOutMessage(Resource resource, Serializable serializable, Type type) {
		return MessageFactory.getInstance().createPutOutMessage(resource, serializable, type);
	}

	/**
	 * @deprecated use the overload taking a {@link DeleteMessageCallback} instead.
	 */
	@Deprecated
	public OutMessage createDeleteOutMessage(Resource resource, SimplyReliableMsgIntf requestingActivity) {
		return MessageFactory.getInstance().createDeleteOutMessage(resource, requestingActivity);
	}

	public OutMessage createDeleteOutMessage(Resource resource, DeleteMessageCallback callback){
		return MessageFactory.getInstance().createDeleteOutMessage(resource,callback);
	}

	/**
	 * The returned message is already ready for immediate submission to the
	 * framework for processing
	 *
	 */
	public OutMessage createDeleteOutMessage(Resource resource) {
		return MessageFactory.getInstance().createDeleteOutMessage(resource);
	}

	/**
	 * Returns the {@link OutMessage} objects known to {@link MessageFactory}
	 * with the given callback type, leaving out the given message.
	 */
	public List<OutMessage> getExistingMessagesByCallbackTypeExcept(@SuppressWarnings("rawtypes") Class _class,
			OutMessage exceptThisMessage) {
		// The class argument is raw and is passed to MessageFactory unchanged, together with the
		// message to leave out.
		return MessageFactory.getInstance().getFactoryMessagesByCallbackTypeExcept(_class, exceptThisMessage);
	}

	public List<OutMessage> getExistingMessagesByCallbackType(@SuppressWarnings("rawtypes") Class _class) {
		return MessageFactory.getInstance().getFactoryMessagesByCallbackType(_class);
	}

	/**
	 * This needs to be called when the message processing is complete and we
	 * are sure that nobody else should be processing this message
	 *
	 * @param message
	 */
	public void markProcessingComplete(OutMessage message) {
		// internal message type 6: processing of the message is complete
		addInternalMessageAcquiringLock(new InternalMessage(message, InternalMessage.TYPE_CALL_BACK_PROCESSED_COMPLETELY));
	}

	/**
	 * Marks the named component of the message as initialized and notifies the
	 * internal queue.
	 */
	public void messageComponentInitialized(OutMessage message, String componentName) {
		// The component flag is updated on the message before the internal message is queued, so
		// whoever handles that message finds the flag already set.
		message.updateMsgComponentsInitializedMap(componentName, true);
		// internal message type 5: a message component was initialized
		addInternalMessageAcquiringLock(new InternalMessage(message, InternalMessage.TYPE_MSG_COMPONENTS_INITIALIZED));
	}

	public synchronized void publishForceEndOfRecovery() {
		// Observers are called in attach order while both locks are held. An exception from one
		// observer stops the loop, so later observers miss the event. Attaching or detaching from
		// inside the callback changes the list during the for-each loop, and ArrayList's iterator
		// then throws ConcurrentModificationException.
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onForceEndOfRecovery();
			}
		}
	}

	public synchronized void publishServerUp() {
		// The same locking and ordering as publishForceEndOfRecovery apply to this and every other
		// publish method.
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onServerUp();
			}
		}
	}

	public synchronized void publishServerDown(){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onServerDown();
			}
		}
	}

	public synchronized void publishLocalAreaConnectionUp(){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onLocalAreaConnectionUp();
			}
		}
	}

	public synchronized void publishLocalAreaConnectionDown(){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onLocalAreaConnectionDown();
			}
		}
	}

	/**
	 * The advice string is passed unchanged to each observer; this method itself starts no
	 * shutdown.
	 */
	public synchronized void publishInfraShuttingDown(String shutdownAdvice){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onInfraShuttingDown(shutdownAdvice);
			}
		}
	}

	public synchronized void publishEndOfRecovery(){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onEndOfRecovery();
			}
		}
	}

	/**
	 * Runs on the caller's thread, so a slow observer delays whichever thread is sending the
	 * message.
	 */
	public synchronized void publishMessageBeingSent(OutMessage message){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onMessageBeingSent(message);
			}
		}
	}

	public synchronized void clearDatabaseAndQueue(){
		// The database is cleared first, then both shared queues, then the internal runnable's
		// queue. Callback maps and event observers are left in place, and no observer is notified.
		SimplyReliableDbHelper.getInstance(mAppContext).clearDatabase();
		msgQueue.clear();
		internalMsgQueue.clear();
		internalMsgQueueConsumerRunnable.clearQueue();
	}

	public synchronized void publishMessageSentSuccess(OutMessage message){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onMessageSentSuccess(message);
			}
		}
	}

	public synchronized void publishMessageSentFailure(OutMessage message){
		synchronized (simplyReliableEventsObservers) {
			for (SimplyReliableInfraIntf simplyReliableEventsObserver : simplyReliableEventsObservers) {
				simplyReliableEventsObserver.onMessageSentFailure(message);
			}
		}
	}

	public synchronized int getState() {
		// Holds the instance lock while reading the runnable's state, so it waits for any publish
		// call in progress.
		return internalMsgQueueConsumerRunnable.getState();
	}

	public boolean shouldSendMsg(OutMessage message) {
		// The decision belongs entirely to the internal runnable; this class adds no rule of its
		// own.
		return internalMsgQueueConsumerRunnable.shouldSendMsg(message);
	}

	/**
	 * @return true if the internal message queue consumer is in its recovery state (state 1). False otherwise
	 */
	public boolean isInRecoveryPhase(){
		// Goes through getState, so it also waits on the instance lock.
		return getState() == InternalMsgQueue.STATE_RECOVERY;
	}

}
