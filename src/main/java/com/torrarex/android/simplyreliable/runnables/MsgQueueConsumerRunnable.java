/*
 * Moves messages from the public MsgQueue into the internal queue on its own thread. Under the
 * msgQueue monitor it tries the internal lock without blocking; on success it drains every waiting
 * message, wrapping each in an InternalMessage, and signals the internal consumer. When the lock
 * is busy it waits 50 ms and tries again; otherwise it waits on msgQueue until notified.
 */
package com.torrarex.android.simplyreliable.runnables;

import android.util.Log;

import com.torrarex.android.simplyreliable.message.InternalMessage;
import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.queues.InternalMsgQueue;
import com.torrarex.android.simplyreliable.queues.MsgQueue;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgQueueConsumerRunnable implements Runnable {
    private static final String TAG = MsgQueueConsumerRunnable.class
            .getName();
    private MsgQueue msgQueue;
	private InternalMsgQueue internalMsgQueue;
	private Lock internalMsgQueueLock;
	private Condition internalMsgQueueCondition;

    public MsgQueueConsumerRunnable(MsgQueue msgQueue,
			InternalMsgQueue internalMsgQueue) {
		super();
		this.msgQueue = msgQueue;
		this.internalMsgQueue = internalMsgQueue;
		internalMsgQueueLock = internalMsgQueue.getLock();
		internalMsgQueueCondition = internalMsgQueue.getCondition();
	}

	@Override
	public void run() {
        Log.i(TAG,
				"Simply Reliable api starts the MsgQueueConsumerThread...");
		boolean internalQueueLockBusy;	
		while(true){
			synchronized(msgQueue){							
				internalQueueLockBusy = true;
				// The internal consumer holds this lock except while it is awaiting, so tryLock
				// mostly succeeds when that consumer is idle. Not blocking here keeps this thread
				// from holding the msgQueue monitor while it waits for the lock.
				if(	internalMsgQueueLock.tryLock()){
					internalQueueLockBusy = false;
					try{
						while(!msgQueue.isEmpty()){
							Message message = msgQueue.removeMsg();
							InternalMessage msg = new InternalMessage(message);
							internalMsgQueue.addMsgWithoutLock(msg);
						}
						// Wakes the internal consumer from its await on the condition so it reads
						// the newly added messages.
						internalMsgQueueCondition.signal();
					}
					finally{
						internalMsgQueueLock.unlock();
					}
				}
				if(internalQueueLockBusy){
					// retry shortly when the internal queue lock was busy
					try{
						// wait releases the msgQueue monitor, so producers can keep adding during
						// the 50 ms before the lock is tried again.
						msgQueue.wait(50L);
					} catch (InterruptedException e) {
						Logger.getLogger(TAG).log(Level.INFO, "The wait() on the MessageQueue was interrupted");
					}
				}
				else{
					try{
						// With no timeout, this thread runs again only after a notify on msgQueue
						// or an interrupt.
						msgQueue.wait();
					}catch (InterruptedException e){
						Logger.getLogger(TAG).log(Level.INFO, "The wait() on the MessageQueue was interrupted");
					}
				}
			}
		}

	}

	@Override
	protected void finalize() throws Throwable {
        Log.i(TAG, "Memory occupied by the MsgQueueConsumerThread is about to be reclaimed!");
	}
	
}
