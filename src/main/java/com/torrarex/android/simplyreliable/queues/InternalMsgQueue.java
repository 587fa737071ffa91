/*
 * Process-wide singleton queue of internal messages, kept ordered so that the head is the next one
 * to handle. Producers call addMsgAcquiringLock, which inserts under the shared ReentrantLock and
 * signals its Condition once. getLock and getCondition expose that pair so another thread can wait
 * for work and then drain the queue with getMsg. addMsgWithoutLock inserts the same way but skips
 * locking and signalling, for callers that already hold the lock. getMsg, isEmpty and clear take
 * no lock themselves and rely only on the Vector's per-call synchronization.
 */
package com.torrarex.android.simplyreliable.queues;

import com.torrarex.android.simplyreliable.message.InternalMessage;
import com.torrarex.android.simplyreliable.util.SearchUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//Internal message queue, sorted by priority and timestamp
public class InternalMsgQueue {
	private static final String TAG = InternalMsgQueue.class.getName();
	private List<InternalMessage> msgQueue;
	private Lock internalMsgQueueLock;
	private Condition internalMsgQueueCondition;
        
	private static InternalMsgQueue internalMsgQueue;
	private InternalMsgQueue(){
		msgQueue = new Vector<InternalMessage>();
		this.internalMsgQueueLock = new ReentrantLock();
		this.internalMsgQueueCondition = internalMsgQueueLock.newCondition();
	}
	
	public static final int STATE_RECOVERY = 1;
	public static final int STATE_RUNNING_NORMAL = 2;
	public static final int STATE_RUNNING_LOCAL_CONNECTION_DOWNED = 3;
	public static final int STATE_RUNNING_SERVER_DOWNED = 4;
	
	private Comparator<InternalMessage> comparator = new Comparator<InternalMessage>(){
		@Override
		public int compare(InternalMessage arg0, InternalMessage arg1) {
			// Higher priority comes first: priorities 5 and 2 give 2 - 5 = -3, placing the 5
			// ahead; ties fall to the timestamp, smaller first.
			if(arg0.getPriority() != arg1.getPriority()){
				//Descending sort
				return arg1.getPriority() - arg0.getPriority();
			}
			else{
				//Amongst few with same priorities, ascending sort
				return arg0.getTimestamp() < arg1.getTimestamp() ? -1 : (arg0.getTimestamp() > arg1.getTimestamp() ? 1 : 0);
			}
		}
	};
	
	public static synchronized InternalMsgQueue getInstance(){
		if(internalMsgQueue == null){
			internalMsgQueue = new InternalMsgQueue();
		}
	 return internalMsgQueue;	
	}
	
	public Lock getLock(){
		return internalMsgQueueLock;
	}
	
        public Condition getCondition(){
            return internalMsgQueueCondition; 
        }    
	public void addMsgAcquiringLock(InternalMessage msg){		
		internalMsgQueueLock.lock();
		try{
			int index = new SearchUtil<InternalMessage>().getPositionToInsertInSortedList(msgQueue, msg, comparator);
			msgQueue.add(index, msg);
			internalMsgQueueCondition.signal();
		}
		finally{
			internalMsgQueueLock.unlock();
		}
	}
        
        public void addMsgWithoutLock(InternalMessage msg){
            // Caller must already hold getLock(); no waiter is signalled here.
            int index = new SearchUtil<InternalMessage>().getPositionToInsertInSortedList(msgQueue, msg, comparator);
            msgQueue.add(index, msg);
        }
	
	public boolean isEmpty(){
		return msgQueue.isEmpty();
	}
	
	public InternalMessage getMsg(){
		// An empty queue yields null instead of blocking.
		if(msgQueue.isEmpty()){
			return null;
		}
		return msgQueue.remove(0);
	}
	
	public void clear(){
		msgQueue.clear();
	}
}
