/*
 * Runs the single consumer of the internal message queue. It first rebuilds pending outgoing
 * messages from the database, dropping rows that cannot be deserialized along with the recovered
 * messages tied to them, and enqueues the rest before any live traffic. It then holds the internal
 * queue lock for the rest of its life, waiting on the queue's condition and dispatching each
 * message by type to handlers that execute, retry or discard outgoing messages. The handlers share
 * the connection state, the retrial message with its backoff interval, and two outbound queues,
 * one regular and one for big data. shouldSendMsg reads that same state to decide whether a
 * message may go out.
 */
package com.torrarex.android.simplyreliable.runnables;

import android.content.Context;
import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.constants.KeyConstants;
import com.torrarex.android.simplyreliable.db.PersistableMessage;
import com.torrarex.android.simplyreliable.db.SimplyReliableDbHelper;
import com.torrarex.android.simplyreliable.exception.PersistableMessageReadFailedException;
import com.torrarex.android.simplyreliable.message.InternalMessage;
import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.message.MessageFactory;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.queues.InternalMsgQueue;
import com.torrarex.android.simplyreliable.queues.OutboundQueue;
import com.torrarex.android.simplyreliable.util.PersistableOutMessageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalMsgQueueConsumerRunnable implements Runnable {
    private static final String TAG = InternalMsgQueueConsumerRunnable.class
            .getSimpleName();
	private Context mAppContext;
	private Lock internalMessageQueueLock;
	private Condition internalMessageQueueCondition;
	private String rootUrl;
	private HashMap<String, String> customHeaders;
	private OutboundQueue outboundQueue;
    private OutboundQueue bigDataOutboundQueue;
	// 1: recovery, 2: online, 3: local connection down, 4: server down
	private int state;
	/**
	 * Taken from the constructor and rewritten on each connection change; after recovery it picks
	 * between the normal and local-connection-down states.
	 */
	private boolean localConnectionDown;
	/**
	 * The asynchronous message whose unreachable send moved the state to server down. Only its
	 * reschedule arms the backoff timer, and it is nulled whenever the server or the connection is
	 * seen as back.
	 */
	private OutMessage retrialMsg;
    /**
     * Backoff delay in milliseconds; 0 means no timer has run yet. Successive retries give 2000,
     * 4000, 8000 … 256000, 512000, and it then stays at 512000 because doubling only happens below
     * that value.
     */
    private long retryInterval;
    private SimplyReliableDbHelper dbHelper;
	/**
	 * The lock and condition come from the InternalMsgQueue singleton, so this thread and the
	 * producers that fill the queue coordinate on the same objects. The state starts as recovery.
	 */
	public InternalMsgQueueConsumerRunnable(boolean localConnectionDown,
			String rootUrl, HashMap<String, String> customHeaders, Context mAppContext) {
		super();
		this.localConnectionDown = localConnectionDown;
		this.mAppContext = mAppContext;
		InternalMsgQueue internalMsgQueue = InternalMsgQueue.getInstance();
		this.internalMessageQueueLock = internalMsgQueue.getLock();
		this.internalMessageQueueCondition = internalMsgQueue.getCondition();
		this.rootUrl = rootUrl;
		this.customHeaders = customHeaders;
		// Both outbound queues are created here and owned by this runnable; getOutboundQueue and
		// getBigDataOutboundQueue expose them to other code.
		outboundQueue = new OutboundQueue();
        bigDataOutboundQueue = new OutboundQueue();
		state = InternalMsgQueue.STATE_RECOVERY;
        dbHelper = SimplyReliableDbHelper.getInstance(mAppContext);
	}

	public HashMap<String, String> getCustomHeaders() {
		return customHeaders;
	}

	
	@Override
	public void run() {
        Log.i(TAG,
				"Simply Reliable api starts the InternalMsgQueueConsumerThread...");
        List<PersistableMessage> persistableMessages;
        // handle recovery of state
        PersistableOutMessageList recoveredOutMsgList = new PersistableOutMessageList();
        String errorMessage;

        List<Long> unrecoverableMsgIdList = new ArrayList<Long>();
        Log.i(TAG,
                        "Recovery phase of SimplyReliableAPI starts..");

        // Every stored message is read back in creation order. Each row is deserialized on its
        // own, so one bad row does not stop the others from being recovered.
        persistableMessages = dbHelper.findAllOrderedByCreation(true);
        for (PersistableMessage persistableMsg : persistableMessages) {
            long transactionid = persistableMsg.getTransactionId();
            byte[] outMsgByteArray = persistableMsg.getOutMessage();
            try {
                OutMessage outMsg = (OutMessage) OutMessage
                        .readObjectFromBytes(outMsgByteArray);
                // The row's transaction id is set on the deserialized message, and the message is
                // cached on the row so the later steps work only from the row list.
                outMsg.setTransactionId(transactionid);
                persistableMsg.setTransientOutMessage(outMsg);
                recoveredOutMsgList
                        .add(persistableMsg);
            } catch (PersistableMessageReadFailedException e) {
                Log.e(TAG,
                        "Unable to read the out message from data store during the recovery phase. Transaction id "
                                + transactionid + ". The exception message is " + e.getMessage());
                // A row that fails to deserialize is deleted at once and its id is kept so that
                // messages tied to it can be dropped next. A failed delete is only logged and does
                // not stop recovery.
                unrecoverableMsgIdList.add(transactionid);
                if (!dbHelper.delete(transactionid)) {
                    errorMessage = "Error in removing the unrecoverable message with transaction id "
                            + transactionid + " from the data store";
                    Log.e(TAG, errorMessage);
                }
            }
        }

        Log.i(TAG,
                        "No of unrecoverable messages at the time of recovery phase of Simply Reliable api is "
                                + unrecoverableMsgIdList.size());
        // fillUpUnrecoverableDependentOutMsgs collects into leftOutMsgs the recovered rows tied to
        // each lost id. Those rows are then taken out of the recovered list and deleted from the
        // store as well.
        if (!unrecoverableMsgIdList.isEmpty()) {
            Log.i(TAG,
                    "Simply Reliable is now trying to resolve gracefully, these unrecoverable messages...");
            List<PersistableMessage> leftOutMsgs = new ArrayList<PersistableMessage>();

            for (Long unrecoverableTransactionId : unrecoverableMsgIdList) {
                if (unrecoverableTransactionId != null) {
                    recoveredOutMsgList
                            .fillUpUnrecoverableDependentOutMsgs(
                                    unrecoverableTransactionId, leftOutMsgs);
                }
            }

            for (PersistableMessage msg : leftOutMsgs) {
                    recoveredOutMsgList.remove(msg);
                if (!dbHelper.delete(msg.getTransactionId())) {
                    errorMessage = "Error in removing the unrecoverable message with transaction id "
                            + msg.getTransactionId() + " from the data store";
                    Log.e(TAG, errorMessage);
                }
            }
            leftOutMsgs.clear();

            Log.i(TAG,
                            "Simply Reliable has finished resolving the unrecoverable messages");
        }

        // insert the recoverable outMsgs into internal message queue as well as
        // in MessageFactory
        InternalMsgQueue internalMsgQueue = InternalMsgQueue.getInstance();
        MessageFactory messageFactory = MessageFactory.getInstance();

        PersistableMessage message;
        OutMessage outMsg;
        for (Iterator iterator = recoveredOutMsgList.iterator(); iterator.hasNext();) {
            message = (PersistableMessage) iterator.next();
            outMsg = message.getTransientOutMessage();
            // Each surviving message has its transient properties restored, is registered with the
            // MessageFactory and is queued with its original timestamp. addMsgWithoutLock is
            // called here before this thread takes the queue lock further down.
            outMsg.recoverTransientProperties();
            messageFactory.addToFactory(outMsg);
            internalMsgQueue.addMsgWithoutLock(new InternalMessage(outMsg,
                    outMsg.getTimestamp()));
        }

        recoveredOutMsgList.clear();

        Log.i(TAG, "Recovery phase of SimplyReliableAPI ends..");

        // Leaving recovery goes through setState, which publishes end of recovery on this
        // transition.
        if (!localConnectionDown) {
            setState(InternalMsgQueue.STATE_RUNNING_NORMAL);
        } else {
            setState(InternalMsgQueue.STATE_RUNNING_LOCAL_CONNECTION_DOWNED);
        }
		
		// The lock is held for the whole loop. await releases it while the queue is empty, which
		// is what lets producers add messages and signal; an interrupt is only logged and the loop
		// goes on.
		internalMessageQueueLock.lock();
		try{
		while(true){
		InternalMessage internalMsg = internalMsgQueue.getMsg();
		if(internalMsg == null){
			try {
                Log.i(TAG, "SimplyReliable Infra is Listening For Messages...");
				internalMessageQueueCondition.await();
			} catch (InterruptedException e) {
				Logger.getLogger(TAG)
						.log(Level.INFO, "Thread waiting on the internal message queue condition got interrpted");
			}
		}
		else if(internalMsg.getInternalMessageType() > 0){
            Log.i(TAG, "SimplyReliable Infra Reads a message");
			switch(internalMsg.getInternalMessageType()){
			case InternalMessage.TYPE_OUT_MSG : processOutMessageRequest(internalMsg);
			break;
			case InternalMessage.TYPE_OUT_MSG_RESULT : processOutMessageResult(internalMsg);
			break;
			case InternalMessage.TYPE_RETRIAL_INTERVAL_REACHED : processRetrialIntervalReached();
			break;
			case InternalMessage.TYPE_LOCAL_CONNECTION_CHANGE : processLocalConnectionChange(internalMsg);
			break;
			case InternalMessage.TYPE_MSG_COMPONENTS_INITIALIZED : processMessageComponentInitialized(internalMsg);
			break;
            case InternalMessage.TYPE_CALL_BACK_PROCESSED_COMPLETELY : processCallbackProcessedCompletely(internalMsg);
            break;
			}
			
		}
        }
		}
		finally{
			internalMessageQueueLock.unlock();
		}
	}

    /**
     * The message decides whether it goes into the regular or the big-data queue, then it is
     * executed.
     */
    private void processOutMessageRequest(InternalMessage internalMsg) {
		OutMessage outMsg = (OutMessage)internalMsg.getMessage();
        outMsg.addIntoAppropriateQueue(outboundQueue,bigDataOutboundQueue);
		outMsg.execute();
	}

    /**
     * Handles a send result in one of three ways. The message succeeded; the server answered with
     * a failure, which drops the message and everything depending on it; or the server could not
     * be reached, which either drops or retries the message depending on whether it is async.
     */
    private void processOutMessageResult(InternalMessage internalMsg) {
		OutMessage outMsg = (OutMessage)internalMsg.getMessage();
		int status = internalMsg.getStatusCode();
		SimplyReliableInfra simplyReliableInstance = SimplyReliableInfra
				.getInstance();
		if (status == InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_SUCCESS) {
			// A success while the server is marked down proves it is back. The backoff is cleared,
			// server up is published, and every scheduled message in the queue returned by
			// SimplyReliableInfra is executed again.
			if (getState() == InternalMsgQueue.STATE_RUNNING_SERVER_DOWNED) {
				setState(InternalMsgQueue.STATE_RUNNING_NORMAL);
				retrialMsg = null;
				retryInterval = 0;
				simplyReliableInstance.publishServerUp();
				OutboundQueue outboundQueue = simplyReliableInstance.getOutboundQueue();
				OutboundQueue.OutboundQueueIterator itr = outboundQueue.iterator();
				while (itr.hasNext()) {
					OutMessage item = itr.getNext();
					if (item.getState().getCurrentState() == Message.STATE_SCHEDULED_FOR_SERVER) {
						item.execute();
					}
				}
			}
            // A message in forced wait is left where it is; any other state is executed again to
            // move to its next step.
            if (outMsg.getState().getCurrentState() == Message.STATE_FORCED_WAIT) {
				return;
			}
			outMsg.execute();
		} else if (status == InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL) {
			// The failed message plus every message in either queue that depends on it, directly
			// or transitively, is removed from its queue, destroyed and deleted. For example, if B
			// depends on A and C depends on B, a failure of A removes A, B and C.
			List<OutMessage> leftOutMsgs = new ArrayList<OutMessage>();
			leftOutMsgs.add(outMsg);
			OutboundQueue.OutboundQueueIterator itr = outboundQueue
					.iterator();
			OutMessage msg;
			while (itr.hasNext()) {
				msg = itr.getNext();
				processDoesDependOnReturn(msg.doesDependOn(outMsg), msg,
						leftOutMsgs);
			}
            OutboundQueue.OutboundQueueIterator bigDataItr = bigDataOutboundQueue.iterator();
            while (bigDataItr.hasNext()) {
                msg = bigDataItr.getNext();
                processDoesDependOnReturn(msg.doesDependOn(outMsg), msg,
                        leftOutMsgs);
            }
			for (OutMessage leftMsg : leftOutMsgs) {
                leftMsg.removeFromAppropriateQueue(outboundQueue,bigDataOutboundQueue);
				leftMsg.destroyMsg();
				leftMsg.deleteObject();
			}
			// A failure reply still means the server answered, so a server-down state is cleared
			// exactly as on success.
			if (getState() == InternalMsgQueue.STATE_RUNNING_SERVER_DOWNED) {
				setState(InternalMsgQueue.STATE_RUNNING_NORMAL);
				retrialMsg = null;
				retryInterval = 0;

				simplyReliableInstance.publishServerUp();
				OutboundQueue outboundQueue = simplyReliableInstance.getOutboundQueue();
				OutboundQueue.OutboundQueueIterator itr1 = outboundQueue
						.iterator();
				OutMessage item;
				while (itr1.hasNext()) {
					item = itr1.getNext();
					if (item.getState().getCurrentState() == Message.STATE_SCHEDULED_FOR_SERVER) {
						item.execute();
					}
				}
			}

		} else if (status == InternalMessage.STATUS_CODE_CANNOT_REACH_SERVER) {
			// A synchronous message that cannot reach the server is dropped together with its
			// dependents, the same way as a server-side failure.
			if (!outMsg.isAsync()) {
				List<OutMessage> leftOutMsgs = new ArrayList<OutMessage>();

				leftOutMsgs.add(outMsg);
				OutboundQueue.OutboundQueueIterator itr = outboundQueue
						.iterator();
				OutMessage msg;
				while (itr.hasNext()) {
					msg = itr.getNext();
					processDoesDependOnReturn(msg.doesDependOn(outMsg), msg,
							leftOutMsgs);
				}
                OutboundQueue.OutboundQueueIterator bigDataItr = bigDataOutboundQueue.iterator();
                while (bigDataItr.hasNext()) {
                    msg = bigDataItr.getNext();
                    processDoesDependOnReturn(msg.doesDependOn(outMsg), msg,
                            leftOutMsgs);
                }
				for (OutMessage leftMsg : leftOutMsgs) {
                    leftMsg.removeFromAppropriateQueue(outboundQueue,bigDataOutboundQueue);
					leftMsg.destroyMsg();
					leftMsg.deleteObject();
				}
			} else {
				// While the local connection is down, the message is marked ready so the
				// connection-up handler resends it.
				if (getState() == InternalMsgQueue.STATE_RUNNING_LOCAL_CONNECTION_DOWNED) {
					outMsg.setAndUpdateState(Message.STATE_READY_TO_BE_SENT);
				} else if (getState() == InternalMsgQueue.STATE_RUNNING_NORMAL) {
					// The first unreachable async message while online becomes the retrial
					// message. The state switches to server down and the message is executed in
					// its scheduled state.
					setState(InternalMsgQueue.STATE_RUNNING_SERVER_DOWNED);
					retrialMsg = outMsg;
					outMsg.setState(Message.STATE_SCHEDULED_FOR_SERVER);
					outMsg.execute();
					simplyReliableInstance.publishServerDown();

				} else if (getState() == InternalMsgQueue.STATE_RUNNING_SERVER_DOWNED) {
					// While the server is down, every unreachable async message is parked as
					// scheduled, but only the retrial message re-arms the timer.
					outMsg.setState(Message.STATE_SCHEDULED_FOR_SERVER);
					if (outMsg == retrialMsg) {
						// Create a new Timer; the retry interval doubles up to a limit
						if (retryInterval == 0) {
							retryInterval = 2000L;
						} else if (retryInterval < 512000L) {
							retryInterval = retryInterval * 2;
						}
						// Each retry uses its own Timer. The task posts a retrial-interval message
						// through addMsgAcquiringLock, because it runs outside this thread, and
						// then cancels the timer.
						Timer retrialTimer = new Timer();
						retrialTimer.schedule(new TimerTask() {
							public void run() {
								InternalMessage timerMsg = new InternalMessage(InternalMessage.TYPE_RETRIAL_INTERVAL_REACHED);
								InternalMsgQueue
										.getInstance().addMsgAcquiringLock(
												timerMsg);
								retrialTimer.cancel();
							}
						}, retryInterval);

					}
				}
			}
			return;

		}

	}

	private void processRetrialIntervalReached() {

		// Re-executes the retrial message when the timer fires. If a success or a connection-up
		// has already nulled it, the tick does nothing.
		if (retrialMsg != null) {
			retrialMsg.execute();
		}
	}

	private void processMessageComponentInitialized(InternalMessage message) {
		OutMessage outMsg = (OutMessage) message.getMessage();
		// Component notifications arrive one by one, and the message is executed only once all of
		// its components are initialized.
		if (outMsg.areAllMsgComponentsInitialized()) {
			outMsg.execute();
		}
	}

    private void processCallbackProcessedCompletely(InternalMessage message) {
        OutMessage outMsg = (OutMessage) message.getMessage();
        // Once the callback is fully processed, the message is marked executed and run again so it
        // can move past that state.
        outMsg.setAndUpdateState(Message.STATE_EXECUTED);
        outMsg.execute();
    }

    private void processLocalConnectionChange(InternalMessage internalMsg) {
		// Connection up only acts when not already online. It clears the backoff and resumes the
		// messages parked in state 2, and those in state 3 when the server was marked down.
		if (internalMsg.getConnectionChangeDirection() == KeyConstants.CONNECTION_UP_FROM_DOWNED) {
            Log.i(TAG,"Simplyreliable Api detects that the local area network is up!");
				if (getState() != InternalMsgQueue.STATE_RUNNING_NORMAL) {
					// Captured before retrialMsg is reset; a non-null retrial message is what
					// shows the server had been marked down.
					boolean serverWasDown = retrialMsg != null;
					localConnectionDown = false;
					setState(InternalMsgQueue.STATE_RUNNING_NORMAL);
					retrialMsg = null;
					retryInterval = 0;
					OutboundQueue.OutboundQueueIterator itr = outboundQueue
							.iterator();
					OutMessage outMsg;
					while (itr.hasNext()) {
						outMsg = itr.getNext();
						if (outMsg.getState().getCurrentState() == Message.STATE_READY_TO_BE_SENT
								|| (serverWasDown && outMsg.getState().getCurrentState() == Message.STATE_SCHEDULED_FOR_SERVER)) {
							// send all the above messages
							outMsg.execute();
						}
					}
					OutboundQueue.OutboundQueueIterator bigDataItr = bigDataOutboundQueue
							.iterator();
					while (bigDataItr.hasNext()) {
						outMsg = bigDataItr.getNext();
						if (outMsg.getState().getCurrentState() == Message.STATE_READY_TO_BE_SENT
								|| (serverWasDown && outMsg.getState().getCurrentState() == Message.STATE_SCHEDULED_FOR_SERVER)) {
							outMsg.execute();
						}
					}
					SimplyReliableInfra.getInstance()
							.publishLocalAreaConnectionUp();
				}

		} else {
            // Any direction other than up counts as down. The state and the published event are
            // repeated even if the connection was already down.
            Log.i(TAG, "Simplyreliable Api detects that the local area network is down!");
            localConnectionDown = true;
			setState(InternalMsgQueue.STATE_RUNNING_LOCAL_CONNECTION_DOWNED);
			SimplyReliableInfra.getInstance().publishLocalAreaConnectionDown();
		}
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	public int getState() {
		return state;
	}

	/**
	 * Synchronized on the SimplyReliableInfra singleton so that the state change and the
	 * end-of-recovery check happen together. The event is published only when the old state is
	 * recovery and the new one is not.
	 */
	public void setState(int state) {
		SimplyReliableInfra instance = SimplyReliableInfra.getInstance();
		synchronized(instance){
			int oldState = getState();
			this.state = state;
			//EndOfRecovery
            if (oldState == InternalMsgQueue.STATE_RECOVERY && state != InternalMsgQueue.STATE_RECOVERY){
				instance.publishEndOfRecovery();
            }
        }
		
	}

	public void setCustomHeaders(HashMap<String, String> customHeaders) {
		this.customHeaders = customHeaders;

	}

	public String getRootUrl() {
		return rootUrl;
	}

	/**
	 * Checks run in order. Connection or server down blocks every message. A big-data message
	 * waits while the big-data queue has an active message. Sequential-by-time compares against
	 * the first message of each queue. Dependency mode needs all dependencies fulfilled, and any
	 * other mode may send.
	 */
	public synchronized boolean shouldSendMsg(OutMessage outMsg) {
		boolean shouldSend;
		if (getState() == InternalMsgQueue.STATE_RUNNING_LOCAL_CONNECTION_DOWNED
				|| getState() == InternalMsgQueue.STATE_RUNNING_SERVER_DOWNED) {
			shouldSend = false;
		}
        else if (outMsg.isBigData() && bigDataOutboundQueue.getActiveMsg() != null) {
            shouldSend = false;
        }
        else if (outMsg.getSendAndExecMode() == Message.SEND_EXEC_MODE_SEQUENTIAL_BY_TIME) {
			OutboundQueue.OutboundQueueIterator itr = outboundQueue
					.iterator();
			OutMessage activeMsg;
			if (itr.hasNext()) {
				activeMsg = itr.getNext();
				// Example: the first message has timestamp 100 and is not yet executed, and this
				// message has 200, so the send waits. When this message is itself first, the
				// timestamps are equal, so it is not blocked.
				if (activeMsg.getTimestamp() < outMsg.getTimestamp()
						&& activeMsg.getState().getCurrentState() < Message.STATE_EXECUTED)
					shouldSend = false;
				else
					shouldSend = true;
			} else {
				shouldSend = true;
			}
            OutboundQueue.OutboundQueueIterator bigDataItr = bigDataOutboundQueue
                    .iterator();
            OutMessage bigDataActiveMsg;
            if (bigDataItr.hasNext()) {
                bigDataActiveMsg = bigDataItr.getNext();
                // The big-data queue can only turn true into false here, so an older unfinished
                // big-data message also holds back a sequential message.
                if (bigDataActiveMsg.getTimestamp() < outMsg.getTimestamp()
                        && bigDataActiveMsg.getState().getCurrentState() < Message.STATE_EXECUTED)
                    shouldSend = false;
            }
		} else if (outMsg.getSendAndExecMode() == Message.SEND_EXEC_MODE_MESSAGE_DEPENDANCY) {
			shouldSend = outMsg.isAllMsgDependencyFulfilled();
		} else {
			shouldSend = true;
		}

		return shouldSend;
	}
	
	/**
	 * Collects msg and, recursively, everything depending on it. The contains check keeps the list
	 * free of duplicates; recursion scans both outbound queues.
	 */
	private void processDoesDependOnReturn(boolean doesDependOn, OutMessage msg, List<OutMessage> dependentOutMsg){
		if(!doesDependOn)
			return;
		else{
			if(!dependentOutMsg.contains(msg))
			dependentOutMsg.add(msg);
			OutboundQueue.OutboundQueueIterator itr = outboundQueue.iterator();
			OutMessage newMsg;
			while(itr.hasNext()){
				newMsg = itr.getNext();
				processDoesDependOnReturn(newMsg.doesDependOn(msg), newMsg, dependentOutMsg);
			}
			OutboundQueue.OutboundQueueIterator bigDataItr = bigDataOutboundQueue.iterator();
			while(bigDataItr.hasNext()){
				newMsg = bigDataItr.getNext();
				processDoesDependOnReturn(newMsg.doesDependOn(msg), newMsg, dependentOutMsg);
			}
		}
	}

	public void clearQueue() {
		// Empties both outbound queues. Persisted copies are not touched here.
		outboundQueue.clear();
        bigDataOutboundQueue.clear();
	}

	public OutboundQueue getOutboundQueue() {
		return outboundQueue;
	}

    public OutboundQueue getBigDataOutboundQueue(){
        return bigDataOutboundQueue;
    }

	@Override
	protected void finalize() throws Throwable {
        Log.i(TAG,
                "Memory occupied by the InternalMsgQueueConsumerThread is about to be reclaimed!");
	}
}
